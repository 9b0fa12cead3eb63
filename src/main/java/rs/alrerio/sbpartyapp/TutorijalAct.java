/*
 * Shows the tutorial in one of two modes, chosen by the first-opening flag that SessionManager
 * holds and onCreate reads. On first opening, the enter button clears that flag, opens the login
 * screen and finishes this one. Otherwise the button is hidden, an Up arrow is shown and the
 * options menu is offered. Both menu callbacks read the flag again, so the menu appears and acts
 * only after the flag has been cleared.
 */
package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import rs.alrerio.sbpartyapp.lib.SessionManager;

public class TutorijalAct extends SherlockActivity {
 
    private ScrollView svContainer;
	private Button btnEnterApp;
	private SessionManager sm;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorijal);
		
		btnEnterApp = (Button) findViewById(R.id.btnEnterApp);
		svContainer = (ScrollView) findViewById(R.id.svContainer);
		
		ActionBar ab = getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.titleTutorial));
		
		sm = new SessionManager(getApplicationContext());
		
		
		// The flag is read once here, so the mode stays fixed for this instance even if the flag
		// changes while the screen is open.
		if (sm.isFirstOpening()){
			
			btnEnterApp.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// The flag is cleared before leaving, so on the next launch SplashAct skips
					// this screen and picks between main and login.
					sm.setFirstOpeningFalse();
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		TutorijalAct.this.startActivity(intent);
		    		TutorijalAct.this.finish();
				}
			});
			
		} else { //ovo izvrsavamo ako aplikacija nije prvi put otvorena
			ab.setDisplayHomeAsUpEnabled(true); //Prikazuje Home icon sa strelicom za nazad
			btnEnterApp.setVisibility(View.GONE);  //sakriva button
			svContainer.setPadding(0, 0, 0, 0); //sakrivamo padinge da bi texteri izgledao bolje
		}
		
	}
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
	    // On first opening nothing is inflated, so the menu is empty even though this returns
	    // true.
	    if (!sm.isFirstOpening())
	    {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.menu, menu);
	    }
		return true;
    }
    
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {
    	
	    // On first opening no item is handled here, and every click goes straight to the
	    // superclass.
	    if (!sm.isFirstOpening())
	    {
	    	// Check which menu item was clicked
	    	switch (item.getItemId()) {
	    	
	    	case android.R.id.home:
		    	// To implement the 'Up'
		    	super.onBackPressed();
		    	break;
	    	
	    	case R.id.meniIzmeniProfil:
		    	Intent izm = new Intent(getApplicationContext(), IzmenaProfilaAct.class);
		    	izm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(izm);
		    	finish();
		    	break;
	    	
	    	case R.id.meniPrimljeniZahtevi:
		    	Intent ip = new Intent(getApplicationContext(), ListaPrimljenihZahtevaAct.class);
		    	ip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(ip);
		    	finish();
		    	break;
	    	
	    	case R.id.meniPoslatiZahtevi:
		    	Intent il = new Intent(getApplicationContext(), ListaPoslatihZahtevaAct.class);
		    	il.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(il);
		    	finish();
		    	break;
	    	
	    	case R.id.meniPoruke:
	    		Intent iporuke = new Intent(getApplicationContext(), ListaPorukaAct.class);
		    	iporuke.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	startActivity(iporuke);
		    	finish();
		    	break;
	    
	    	case R.id.meniTutorijal:
	    		// This item reopens the tutorial itself; the old instance is finished, so only one
	    		// stays open.
	    		Intent it = new Intent(getApplicationContext(), TutorijalAct.class);
	    		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(it);
	    		finish();
	    		break;
	    	
	    	case R.id.meniLogout:
		    	//LOG OUT
		    	sm.odjaviKorisnika();
		    	finish();
		    	break;
		    	
	    	}
    	
	    }
    	// The superclass result is returned even for items handled above.
    	return super.onOptionsItemSelected(item);
    }
    
}
