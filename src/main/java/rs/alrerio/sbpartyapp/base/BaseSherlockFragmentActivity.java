package rs.alrerio.sbpartyapp.base;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import rs.alrerio.sbpartyapp.R;

/**
 * A Sherlock fragment screen with the common menu and analytics, as BaseSherlockActivity.
 */
public class BaseSherlockFragmentActivity extends SherlockFragmentActivity {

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
		BaseSherlockActivity.obradiMeni(this, item.getItemId());
		return super.onOptionsItemSelected(item);
	}
}
