/*
 * Shows another user's profile for the Zahtev passed in the Intent. onCreate sets the name at once
 * and starts VratiKorisnickePodatke. That task posts the request's email, signed with the
 * signed-in user's email and token, and stores the reply fields in korisnik on the background
 * thread. It then fills the email, details and image views on the UI thread. A 403 reply starts a
 * new login and then opens the login screen. The progress dialog pd is shared by the task and the
 * lifecycle methods, and both dismiss it.
 */
package rs.alrerio.sbpartyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import rs.alrerio.sbpartyapp.slike.ImageLoaderEvent;

public class PregledProfilaAct extends BaseSherlockActivity {
	
	private ActionBar ab;
	private SessionManager session;
	private Korisnik k;
	private TextView tvImePrezime, tvEmail, tvPodaci;
	private ImageView pIVSlika;
	private ImageLoaderEvent imageLoader;
	private Zahtev zahtev;
	private ProgressDialog pd;
	private String email;
	private long delay = LoginActivity.delay;
	private Korisnik korisnik = new Korisnik();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean conn = cd.isNetworkAvailable();
		// With no network the activity finishes without setting content, so none of the views or
		// fields below are initialised.
		if(!conn){
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);				
			finish();
		}
		else{
			setContentView(R.layout.pregled_profila);	
			ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			session = new SessionManager(getApplicationContext());
			k = session.vratiPodatkePrijavljenog();
			zahtev = (Zahtev) getIntent().getSerializableExtra("zahtev");
			// The intent must carry a "zahtev" extra, because getEmail is called on it directly.
			email = zahtev.getEmail();
			
			imageLoader = new ImageLoaderEvent(
	    			getApplicationContext(),1);
			tvImePrezime = (TextView) findViewById(R.id.ppIme);
			tvEmail = (TextView) findViewById(R.id.ppEmail);
			tvPodaci = (TextView) findViewById(R.id.ppPodaci);
			pIVSlika = (ImageView) findViewById(R.id.pIVSlika);
			pIVSlika.setScaleType(ScaleType.FIT_XY);

			tvImePrezime.setText(zahtev.getReceiver_name());
			
			new VratiKorisnickePodatke().execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed on pause so it does not stay over a window that is no longer in
		// front, and onDestroy checks it again.
		if(this.pd != null){
			this.pd.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pd != null && pd.isShowing()){
			pd.dismiss();
    	}
	}
	private class VratiKorisnickePodatke extends AsyncTask<String, String, Integer>{
		JSONParser parser = new JSONParser();
		String url = "https://api.example/api/getOtherClientData";
		/**
		 * status starts at 0. If the reply has no readable "status", 0 is returned and
		 * onPostExecute only dismisses the dialog.
		 */
		int status;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(PregledProfilaAct.this);
			pd.setMessage("Loading... Please wait.");
	    	pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.show();
		}
		@Override
		protected Integer doInBackground(String... params) {
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			JSONObject jsonData = new JSONObject();
			
			try {
				jsonData.put("client_email", email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			parametri.add(new BasicNameValuePair("data", jsonData.toString()));
			// The request is authenticated with the signed-in user's email and token from the
			// session, not with the profile's email, which travels inside the "data" JSON.
			JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay, k.getEmail(), k.getToken());
			Log.d("res", json.toString());
			try {
				this.status = json.getInt("status");
				// Only a 200 reply is parsed. All four fields are read before any setter runs, so
				// if one is missing, JSONException leaves korisnik untouched while the returned
				// status is still 200.
				if(this.status == 200){
					JSONObject res = json.getJSONObject("res");
					JSONObject cd = res.getJSONObject("client_data");
					String name = cd.getString("name");
					String phone = cd.getString("phone");
					String data = cd.getString("client_data");
					String image = cd.getString("image_normal");
					
					korisnik.setImePrezime(name);
					korisnik.setPodaci(data);
					korisnik.setTelefon(phone);
					korisnik.setSlika(image);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return this.status;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(pd != null){
				pd.dismiss();
			}
			if(result == 200){
				// An email containing "users.example" is hidden. INVISIBLE keeps the view's space
				// in the layout.
				if(!email.contains("users.example")){
					tvEmail.setText(email);
				}else{
					tvEmail.setVisibility(View.INVISIBLE);
				}
				
				tvPodaci.setText(korisnik.getPodaci());
				imageLoader.DisplayImage(korisnik.getSlika(), pIVSlika);
			}else if(result == 403){
				try {
					// the login runs in the background and its answer comes back here
					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							if(noviPodaci.getLogsuc() == 1){
								session.resetujToken();
								session.createLoginSession(noviPodaci.getEmail(),
										k.getSifra(), noviPodaci.getToken(), k.getFbUserId(), k.getFbAcToken());
								Intent i = new Intent(getApplicationContext(), LoginActivity.class);
								// CLEAR_TOP, NO_HISTORY and NEW_TASK open the login screen without
								// leaving it in the back stack, and this activity is then
								// finished.
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								finish();
							}
						}
					}.execute(k);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
