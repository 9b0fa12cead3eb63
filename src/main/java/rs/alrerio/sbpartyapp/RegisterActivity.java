/*
 * Registers a new account. onCreate checks the network, makes sure a GCM registration id exists by
 * requesting one when it is empty, and registers a receiver that toasts pushed messages.
 * registrujSe validates the three inputs and the id, then RegistrujKorisnika posts name, email,
 * password and id. A 201 reply opens the login screen, and any other status is reported as an
 * existing email. Analytics tracking follows onStart and onStop, and onDestroy unregisters the
 * receiver and GCM.
 */
package rs.alrerio.sbpartyapp;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.gcm.CommonUtilities;
import rs.alrerio.sbpartyapp.gcm.WakeLocker;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.JSONParser;

public class RegisterActivity extends SherlockActivity {
	
	private String regId;
	private String ime, mail, pass;
	private EditText etIme, etMail, etPass;
	private int status;
	private long delay;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any setContentView, which is why it comes ahead of
		// the network check.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean conn = cd.isNetworkAvailable();
		// With no network the activity finishes before the receiver is registered. onDestroy's
		// unregisterReceiver then throws IllegalArgumentException, which its catch logs.
		if(!conn){
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);				
			finish();
		}
		else{
			setContentView(R.layout.register);
			etIme = (EditText) findViewById(R.id.regIme);
			etMail = (EditText) findViewById(R.id.regMail);
			etPass = (EditText) findViewById(R.id.regPass);
			delay = LoginActivity.delay;
			
			GCMRegistrar.checkDevice(this);
			/**
			 * Proverava da li je manifest ispravno podesen
			 * i da li je AndroidManifest.xml podesen tako da
			 * ima odgovarajuce permisije za GCM
			 */
			GCMRegistrar.checkManifest(this);
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					CommonUtilities.DISPLAY_MESSAGE_ACTION));
//			Proverava GCM registration ID
			regId = GCMRegistrar.getRegistrationId(this);

			// GCMRegistrar.register works asynchronously, so the id read again just after may
			// still be empty. registrujSe therefore re-reads it and refuses to submit while it is
			// empty.
			if (regId.equals("")) {
				System.out.println("registration ID is " + regId);
				// Automatically registers application on startup.
				GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
			}

//			Ovde se setuje regid koji ce kasnije biti prosledjen serveru
			regId = GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
		}
	}
	
	/**
     * Anonimna klasa koja reaguje na dobijanje porke sa servera
     * */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			// The wake lock is held only around the toast and is released straight after.
			WakeLocker.acquire(getApplicationContext());
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
			// Releasing wake lock
			WakeLocker.release();
		}
	};
	
	@Override
    protected void onStart() {
		super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }
	
	public void registrujSe(View v){
		// A new dialog is built on each click but shown only by the task's onPreExecute, so a
		// rejected input never shows it.
		pd = new ProgressDialog(this);
		pd.setMessage("Loading... Please wait...");
		pd.setIndeterminate(false);
		pd.setCancelable(false);
		ime = etIme.getText().toString().trim();
		mail = etMail.getText().toString().trim();
		pass = etPass.getText().toString().trim();
		regId = GCMRegistrar.getRegistrationId(this);
		if(ime.length() != 0 && mail.length() != 0 && pass.length() != 0){
			if(!isValidEmail(mail)){
				Toast.makeText(getApplicationContext(), "You must enter valid e-mail address", Toast.LENGTH_SHORT).show();
			}
			else if(regId.length() == 0){
				Toast.makeText(getApplicationContext(), "Registration id is empty, please close app and try to register again." , Toast.LENGTH_SHORT)
				.show();
			}
			else{
				new RegistrujKorisnika().execute();
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "You must enter all data", Toast.LENGTH_SHORT).show();
		}
	}
	private boolean isValidEmail(CharSequence target) {
        
        // matches() requires the whole trimmed text to fit the pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        
}
	private class RegistrujKorisnika extends AsyncTask<String, String, Integer>{
		private JSONParser parser = new JSONParser();
    	String url = "https://api.example/api/register";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.show();
		}
		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("name", ime);
				jsonData.put("email", mail);
				jsonData.put("password", pass);
				// These four keys form the JSON sent as the single "data" form parameter.
				jsonData.put("gcm_regid", regId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			parametri.add(new BasicNameValuePair("data", jsonData.toString()));
			/**
			 * Zahteva se HTTP POST od servera koristeci podatke koje je uneo korisnik
			 */
			JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay, mail, "0");
			try {
				// status is an activity field. If the reply has no readable "status", the value
				// from an earlier attempt, or 0 on the first, is returned.
				status = json.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return status;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if(pd != null){
				pd.dismiss();
			}
			// Only 201 counts as success. Every other code, including 0, shows the "already
			// exists" message and moves focus to the email field.
			if(result == 201){
        		Toast.makeText(getApplicationContext(), "Successful registration. Login with your account", Toast.LENGTH_LONG).show();
        		Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                // CLEAR_TOP reuses a LoginActivity already in the task and removes the activities
                // above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
        	}else{
        		Toast.makeText(getApplicationContext(), "User with this e-mail address already exists", Toast.LENGTH_LONG).show();
        		etMail.requestFocus();
        	}
		}
	}

    @Override
    protected void onStop() {
    	super.onStop();
    	EasyTracker.getInstance(this).activityStop(this);
    }
    
    @Override
    protected void onDestroy() {
    	/**
    	 * Unistavanje GCM registracije
    	 */
        try {
            // Both calls share one try, so if unregisterReceiver throws, GCMRegistrar.onDestroy is
            // skipped and only the error message is logged.
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// The default handling finishes this activity, and a new LoginActivity is then started in
    	// its place.
    	super.onBackPressed();
		Intent i = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(i);
    }
}
