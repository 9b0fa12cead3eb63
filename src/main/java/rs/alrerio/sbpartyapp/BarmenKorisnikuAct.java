/*
 * Shows a staff reply to the user. It checks the network and the login before filling two text
 * views from the launching intent's "msg" and "sr" extras. With no network it opens NoConnAct in a
 * new task and finishes.
 */
package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class BarmenKorisnikuAct extends BaseSherlockActivity{
	private SessionManager session;
	private String msg;
	private ActionBar ab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isInternetPresent = false;
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isNetworkAvailable();
		
		if (!isInternetPresent) {
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);
			finish();
		} else {
			setContentView(R.layout.res_barmen);
			ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			
			session = new SessionManager(getApplicationContext());
			// If nobody is logged in, the layout is already set but its texts stay empty.
			if(!session.isLoggedIn())
			{
				Toast.makeText(getApplicationContext(), R.string.noLoggedIn, Toast.LENGTH_SHORT).show();
				Intent il = new Intent(getApplicationContext(), LoginActivity.class);
				// NO_HISTORY keeps the login screen off the back stack. This activity is not
				// finished, so it stays underneath with its text views unfilled.
				il.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(il);
			} else
			{
				Intent i = getIntent();
				msg = i.getStringExtra("msg");
				String sr = i.getStringExtra("sr");
				TextView txtMsg = (TextView) findViewById(R.id.txtZahtevMsg);
				TextView txtSR = (TextView) findViewById(R.id.txtStaffResponse);
				txtMsg.setText(msg);
				txtSR.setText(sr);
			}
		}
	}
	
}
