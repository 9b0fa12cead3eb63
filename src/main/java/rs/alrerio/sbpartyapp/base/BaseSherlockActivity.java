package rs.alrerio.sbpartyapp.base;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import rs.alrerio.sbpartyapp.IzmenaProfilaAct;
import rs.alrerio.sbpartyapp.ListaPorukaAct;
import rs.alrerio.sbpartyapp.ListaPoslatihZahtevaAct;
import rs.alrerio.sbpartyapp.ListaPrimljenihZahtevaAct;
import rs.alrerio.sbpartyapp.R;
import rs.alrerio.sbpartyapp.TutorijalAct;
import rs.alrerio.sbpartyapp.lib.SessionManager;

/**
 * A Sherlock screen with the common menu (home acts as back) and analytics start and stop.
 */
public class BaseSherlockActivity extends SherlockActivity {

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		obradiMeni(this, item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the screen of the chosen common menu item; the three base screens share it.
	 */
	static void obradiMeni(Activity act, int itemId) {
		Class<?> ekran = null;
		switch (itemId) {
		case android.R.id.home:
			act.onBackPressed();
			return;
		case R.id.meniIzmeniProfil:
			ekran = IzmenaProfilaAct.class;
			break;
		case R.id.meniPrimljeniZahtevi:
			ekran = ListaPrimljenihZahtevaAct.class;
			break;
		case R.id.meniPoslatiZahtevi:
			ekran = ListaPoslatihZahtevaAct.class;
			break;
		case R.id.meniPoruke:
			ekran = ListaPorukaAct.class;
			break;
		case R.id.meniTutorijal:
			ekran = TutorijalAct.class;
			break;
		case R.id.meniLogout:
			new SessionManager(act.getApplicationContext()).odjaviKorisnika();
			act.finish();
			return;
		default:
			return;
		}
		Intent i = new Intent(act.getApplicationContext(), ekran);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.startActivity(i);
	}
}
