/*
 * Shows the signed-in user's received requests as a clickable list. onCreate checks the network
 * and either hands off to NoConnAct or loads the stored user from SessionManager and starts
 * UcitajListuPrimljenihZahteva. That task shows a progress dialog, posts to getConnections with
 * the user's email and token off the UI thread, and fills listaZahteva from the recived_requests
 * array while recording the outcome in uspeh. onPostExecute binds the list, shows the empty-list
 * text, or, for a non-200 status, logs in again through PrijaviKorisnika, saves the new token and
 * restarts this screen.
 */
package rs.alrerio.sbpartyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.adapter.PrimljeniZAdapter;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.base.BaseSherlockListActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class ListaPrimljenihZahtevaAct extends BaseSherlockListActivity {
	
	/**
	 * Created by the task and closed both by the task and by onPause and onDestroy, so it lives on
	 * the activity.
	 */
	private ProgressDialog pd;
	private ActionBar ab;
	private SessionManager session;
	private Korisnik k;
	private ArrayList<Zahtev> listaZahteva;
	private TextView tvNoReceived;
	
	private long delay = LoginActivity.delay;
	
	/**
	 * Becomes 1 for status 200 and 0 for any other status. It keeps 5 if reading status throws, in
	 * which case onPostExecute only closes the dialog; a throw inside the array loop leaves uspeh
	 * at 1 with a partly filled list.
	 */
	private int uspeh = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		boolean conn = cd.isNetworkAvailable();
		
		// With no network the screen finishes before any layout, session or list is set up.
		if(!conn){ 
			 Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			 icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 startActivity(icon);
			 finish();

		} else {
			setContentView(R.layout.lista_zahteva);
			
			ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);
			
			session = new SessionManager(getApplicationContext());
			// Must be loaded before the task starts, since the request needs this user's email and
			// token.
			k = session.vratiPodatkePrijavljenog();
			
			listaZahteva = new ArrayList<Zahtev>();
			
			TextView tvnaslov = (TextView) findViewById(R.id.lzNaslovListe);
			tvNoReceived = (TextView) findViewById(R.id.noReceived);
			tvnaslov.setText("RECEIVED REQUESTS");
			
			new UcitajListuPrimljenihZahteva().execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog closes on pause even though the task keeps running to completion.
		if(pd!=null){
			pd.dismiss();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(pd!=null){
			pd.dismiss();
		}
	}
	
	private class UcitajListuPrimljenihZahteva extends AsyncTask<String, String, String> {
		
		/**
		 * The sent-requests screen calls this same endpoint; each screen reads only its own array
		 * from the response.
		 */
		private String url = "https://api.example/api/getConnections";
		private JSONParser parser = new JSONParser();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pd = new ProgressDialog(ListaPrimljenihZahtevaAct.this);
			pd.setMessage("Loading... Please wait.");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			
			// The body is an empty parameter list; only the email, token and delay identify the
			// call.
			JSONObject json = parser.makeHttpRequest(url, "POST", parametri,delay,k.getEmail(),k.getToken());
			
			try {
				int status = json.getInt("status");
				if(status == 200){
					uspeh = 1;
					JSONObject res = json.getJSONObject("res");
					Log.d("Res", res.toString());
					// The key must match the response exactly, or getJSONArray throws and the list
					// stays empty.
					JSONArray received = res.getJSONArray("recived_requests");
					for(int i = 0; i < received.length(); i++){
    					JSONObject o = received.getJSONObject(i);
    					int request_id = o.getInt("request_id");
    					String receiver_name = o.getString("receiver_name");
    					String event = o.getString("event");
    					int state = o.getInt("state");
    					String stateMsg = o.getString("state_message");
    					String date = o.getString("datetime_sent");
    					String slika = o.getString("image_thumbnail");
    					String email = o.getString("receiver_email");
    					int eventType = o.getInt("type");
    					
    					
    					Zahtev z = new Zahtev(request_id, receiver_name, event, state, stateMsg, date, slika,email);
    					// Event type is not a constructor argument, so it is set after
    					// construction; the click rules depend on it.
    					z.setEventType(eventType);
    					
    					listaZahteva.add(z);
    				}
					
					
				} else {
					uspeh = 0;
				}
				 	
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			// Nothing is returned; onPostExecute reads uspeh and listaZahteva instead.
			return null;
		}
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(pd!=null){
				pd.dismiss();
			}
			
			if(uspeh==1){
				// Status 200 with no received requests shows tvNoReceived.
				if(!listaZahteva.isEmpty()){
					PrimljeniZAdapter pza = new PrimljeniZAdapter(ListaPrimljenihZahtevaAct.this, R.layout.zahtev_litm, listaZahteva);
					
					setListAdapter(pza);
					
					ListView lv = getListView();
					
					
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// State 1 opens the profile, and state 2 opens it only when event type
							// is 1. State 0 opens ZahtevAct with the request id as a string; for
							// example request 42 is sent as "42". Any other combination does
							// nothing.
							Zahtev z = (Zahtev) arg0.getItemAtPosition(arg2);
								//ako je state 1  znaci da je prihvacen i dozvoljeno je da vidis nalog
								if(z.getState()==1){
									Intent i = new Intent(getApplicationContext(), PregledProfilaAct.class);
									i.putExtra("zahtev",z);
									
									startActivity(i);
								//ako je state 2 znaci da je cekajuci i samo ako je licni namenjen njemu ako nije licni set state to cekajuci
								} else if(z.getEventType()==1 && z.getState()==2){
									//Proveriti dal je licni i nije prihvacen
									Intent i = new Intent(getApplicationContext(), PregledProfilaAct.class);
									i.putExtra("zahtev",z);
									
									startActivity(i);
									
								} else if(z.getState()==0){
									//ovo ako je primljeni zahtev
									Intent i = new Intent(getApplicationContext(), ZahtevAct.class);
									i.putExtra("rid", String.valueOf(z.getRequest_id()));
									startActivity(i);
								}
						}
					});
				} else {
					//txt za to
					tvNoReceived.setVisibility(View.VISIBLE);
				}
			} else if (uspeh==0){
				//Ako je NE znaci da je token istekao, pa prvo resetujVremeVazenja, pa onda pokupi nove podatke, usnesi u lokalni konekt cece sve ostale aktivnosti podupreti
				try {
					// PrijaviKorisnika runs with the stored user k. Only on logsuc 1 is the token
					// reset and a new session stored, keeping k's password and Facebook ids. The
					// screen then restarts and reloads with the fresh token; on failure the list
					// stays blank.
					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							if(noviPodaci.getLogsuc()==1){
								//Korisnik je uspesno prijavljen
								session.resetujToken();
								session.createLoginSession(noviPodaci.getEmail(), k.getSifra(), noviPodaci.getToken(),k.getFbUserId(),k.getFbAcToken());
								//restartuj aktivnost
								Intent i = new Intent(getApplicationContext(),ListaPrimljenihZahtevaAct.class);
								// CLEAR_TOP with NO_HISTORY stops repeated token renewals from
								// stacking copies of this screen, and finish removes the current
								// one.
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
