/*
 * Shows a conversation with one other user. On start it posts that user's email to the
 * conversation endpoint, fills listaPoruka from the reply, and binds the list to an adapter whose
 * rows cannot be clicked. When the "act" extra lacks "listaPorukaAct", it also shows a reply
 * footer and looks up the logged-in user's image URL. In that case each typed message goes through
 * the request task that "act" selects, and it is appended locally after a 200 status. If the
 * history load does not succeed, the screen logs in again, stores the new token and restarts
 * ListaPorukaAct.
 */
package rs.alrerio.sbpartyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.adapter.KonverzacijaAdapter2;
import rs.alrerio.sbpartyapp.async.GuestResponseMessage;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.RespondToRequest;
import rs.alrerio.sbpartyapp.async.SendMessage;
import rs.alrerio.sbpartyapp.async.SendMessageToGuest;
import rs.alrerio.sbpartyapp.base.BaseSherlockListActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Poruka;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class KonverzacijaAct extends BaseSherlockListActivity{

	
	private ActionBar ab;
	private KonverzacijaAdapter2 adapter;
	private SessionManager session;
	private Korisnik k;
	private String email,token;
	/**
	 * Copied once when the activity is created, then passed to every makeHttpRequest call.
	 */
	private long delay = LoginActivity.delay;
	/**
	 * History result flag: 1 after a 200 status, 0 for any other status. It stays 5 when the reply
	 * has no readable status, and onPostExecute treats 5 like 0.
	 */
	private int uspeh=5;
	
	private TextView tvIme;
	private Button btnPosaljiPoruku;
	private ArrayList<Poruka> listaPoruka;
	/**
	 * Shown while the history loads; onPostExecute, onPause and onDestroy each dismiss it.
	 */
	private ProgressDialog pd;
	/**
	 * Taken from the "zahtev" extra and reused for every send, with its message overwritten each
	 * time.
	 */
	private Zahtev z;
	/**
	 * act is matched with contains, so one value can carry several markers at once.
	 */
	private String act,senderImageUrl;
	private ListView lv;
	/**
	 * The taps' sends wait here one at a time: each sets z's text only when the one before has
	 * been answered, and the rows are added in the order sent.
	 */
	private static final Executor SLANJE = Executors.newSingleThreadExecutor();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.konverzacija_lista);
		
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		// The session user's email marks which messages are one's own, and is also copied with the
		// token onto z for two of the send paths.
		session = new SessionManager(getApplicationContext());
		k = session.vratiPodatkePrijavljenog();
		email = k.getEmail();
		token = k.getToken();
		
		lv = getListView();
		
		Intent i = getIntent();
		// Only this user's email is used, as the partner whose history is loaded.
		Korisnik korisnikP = (Korisnik) i.getSerializableExtra("kor");
		act = i.getStringExtra("act");
		
		tvIme = (TextView) findViewById(R.id.txtImeKonv);
		listaPoruka = new ArrayList<Poruka>();
		
		// The intent must carry "act", because calling contains on a null string throws.
		if(!act.contains("listaPorukaAct")){
		//ovde se uzima akcija koja je pozvala konverzaciju da se omoguci slanje poruka i da se prikazu neke opcije...
			//ucitaj sliku korisnika
			
			// The lookup sets senderImageUrl when it returns. The URL is "" unless the server
			// answered 200 with an image.
			new UcitajSlikuKorisnika().execute();
			
			z = (Zahtev) i.getSerializableExtra("zahtev");
			View footerLayout = (View) findViewById(R.id.konvFooter);
			footerLayout.setVisibility(View.VISIBLE);
			
			btnPosaljiPoruku = (Button) findViewById(R.id.btnPosaljiPoruku);
			btnPosaljiPoruku.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//get message
					EditText txtRequestMsg = (EditText)findViewById(R.id.etTekstPoruke);
					// Trimmed first, so a message of only spaces counts as empty.
					String msg = txtRequestMsg.getText().toString().trim();
					if(msg.length() == 0){
	        			Toast.makeText(getApplicationContext(), "You have to enter message", Toast.LENGTH_SHORT).show();
						txtRequestMsg.requestFocus();
	        		}else{
						// The sends run in the background, one tap after another; the last status
						// comes back to onPostExecute.
						new AsyncTask<Void, Void, Integer>() {
							@Override
							protected Integer doInBackground(Void... params) {
								// A 404 default means a tap whose "act" matches no marker appends
								// nothing.
								int status = 404;
								z.setMessage(msg);
								try{
									// The four checks are independent, so if several markers
									// match, each matching task runs in order and status keeps the
									// last one's result. For example, "lba" alone runs only
									// SendMessage.
									if(act.contains("lpa")){
										// get blocks this background thread until the inner task
										// returns its status.
										status = new SendMessageToGuest().execute(z).get();
									}
									if(act.contains("lba")){
										status = new SendMessage().execute(z).get();
									}
									if(act.contains("is1011")){
										// The is1011 and is6 paths need the sender's credentials
										// on z, while the other two send z as it arrived.
										z.setEmail(email);
										z.setToken(token);
										status = new GuestResponseMessage().execute(z).get();
									}
									if(act.contains("is6")){
										z.setEmail(email);
										z.setToken(token);
										status = new RespondToRequest().execute(z).get();
									}
								}catch(InterruptedException e){
									// After an interruption or failure, status keeps 404 or the
									// value from an earlier task in this tap.
									e.printStackTrace();
								}catch(ExecutionException e){
									e.printStackTrace();
								}
								return status;
							}

							@Override
							protected void onPostExecute(Integer status) {
								// Only a 200 adds the row and clears the input, so after a failed
								// send the text stays for another tap.
								if(status==200){
									//request sent, update view
									Poruka p = new Poruka();
									p.setTekst(msg);
									Korisnik sender = new Korisnik();
									sender.setEmail(email);
									if(senderImageUrl.length()!=0)
										sender.setSlika(senderImageUrl);
									p.setSender(sender);
									listaPoruka.add(p);
									// adapter stays null until the history load has succeeded.
									if(adapter!=null)
										adapter.notifyDataSetChanged();
									txtRequestMsg.setText("");
								}
							}
						}.executeOnExecutor(SLANJE);
	        		}
				}
			});
			
		}
		
		new UcitajIstorijuDopisivanja().execute(korisnikP.getEmail());
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(pd!=null)
			pd.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pd!=null && pd.isShowing())
			pd.dismiss();
	}
	
	/**
	 * Loads the full conversation with the partner and shows it, or starts a fresh login when the
	 * server does not report 200.
	 */
	private class UcitajIstorijuDopisivanja extends AsyncTask<String, String, String>{

		private JSONParser parser;
		private String url="https://partyapp.example/api/getConversation";
		
		public UcitajIstorijuDopisivanja(){
			
			parser = new JSONParser();
		}
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(KonverzacijaAct.this);
            pd.setMessage("Loading... Please wait.");
            pd.setIndeterminate(false);
            // The dialog cannot be cancelled, which keeps the user waiting until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }
		
		@Override
		protected String doInBackground(String... params) {
			
			JSONObject json,jsonData = new JSONObject();
			String cemail = params[0];
			try {
				// The request body is one form field "data" holding JSON like {"client_email":
				// partner}.
				jsonData.put("client_email", cemail);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			parametri.add(new BasicNameValuePair("data",jsonData.toString()));
			json = parser.makeHttpRequest(url, "POST",parametri,delay,k.getEmail(),k.getToken());
			
			 try {
				// A reply without "status" throws here, which skips both branches and leaves uspeh
				// at 5.
				int status = json.getInt("status");
				if(status == 200){
					// uspeh is set before the rows are parsed, so a malformed entry stops the loop
					// but the rows already added are still shown.
					uspeh=1;
					JSONObject res = json.getJSONObject("res");
					Log.d("Res",res.toString());
					JSONArray sent = res.getJSONArray("conversation");
					for(int i=0;i<sent.length();i++){
						JSONObject o = sent.getJSONObject(i);
						String message = o.getString("message");
						int mid = o.getInt("message_id");
						String senderName = o.getString("client_sender");
						String senderEmail = o.getString("client_sender_email");
						String senderImage = o.getString("client_sender_image");
						String rName = o.getString("client_receiver");
						String rEmail = o.getString("client_receiver_email");
						String rImage = o.getString("client_receiver_image");
						
						Korisnik sender = new Korisnik();
						sender.setEmail(senderEmail);
						sender.setImePrezime(senderName);
						sender.setSlika(senderImage);
						
						Korisnik receiver = new Korisnik();
						receiver.setEmail(rEmail);
						receiver.setImePrezime(rName);
						receiver.setSlika(rImage);
						
						Poruka p = new Poruka();
						p.setPorukaId(mid);
						p.setTekst(message);
						p.setSender(sender);
						p.setReceiver(receiver);
						// listaPoruka is shared with the send path, whose rows are appended after
						// these.
						listaPoruka.add(p);
					}
					
					
				}else{
					uspeh = 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			return null;
        }
		
		@Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(pd!=null)
            	pd.dismiss();
            if(uspeh==1){
            	
    			adapter = new KonverzacijaAdapter2(KonverzacijaAct.this,R.layout.konverzacija_litm,listaPoruka,email){

					@Override
					public boolean isEnabled(int position) {
						// Returning false for every position makes the rows non-clickable.
						return false;
					}
    				
    			};
				setListAdapter(adapter);
				if(!listaPoruka.isEmpty()){
					//postavi ime onog sa kim se dopisuje...
					Poruka p1 = listaPoruka.get(0);
					// The title shows whoever the user is not. If the user sent the first message,
					// the receiver's name is shown; otherwise the sender's name is shown.
					if(email.equals(p1.getSender().getEmail())){
						tvIme.setText(p1.getReceiver().getImePrezime());
					}else{
						tvIme.setText(p1.getSender().getImePrezime());
					}
				}
				
			}else{
				//refresh token, and try to get chatlist again....
				try {
					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							// On a successful login, the session keeps the stored password and
							// Facebook ids with the new token. Any other result does nothing
							// further, and the dialog is already gone.
							if(noviPodaci.getLogsuc()==1){
								session.resetujToken();
								session.createLoginSession(noviPodaci.getEmail(), k.getSifra(), noviPodaci.getToken(),k.getFbUserId(),k.getFbAcToken());
								//ponovo pokreni listu poruka
								Intent i = new Intent(getApplicationContext(), ListaPorukaAct.class);
								// The flags replace this screen with a fresh message list, and
								// finish closes the conversation.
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
	
/**
 * Fetches the logged-in user's client data with the session credentials and hands its
 * "image_normal" URL to senderImageUrl.
 */
private class UcitajSlikuKorisnika extends AsyncTask<String, String, String>{

		JSONParser parser = new JSONParser();
		String url="https://partyapp.example/api/getClientData";
		int status;
		/**
		 * Starting from "" means a non-200 status or a parse failure yields an empty URL, which
		 * the send path skips.
		 */
		String userImage = "";
		
		@Override
		protected String doInBackground(String... params) {
			
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			JSONObject json = parser.makeHttpRequest(url, "GET",parametri,delay,k.getEmail(),k.getToken());
			Log.d("res",json.toString());
			 try {
				
				 	status = json.getInt("status");
					if(status == 200){
						JSONObject res = json.getJSONObject("res");
						JSONObject newUserData = res.getJSONObject("client_data");
						userImage = newUserData.getString("image_normal");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			return userImage;
        }

		@Override
		protected void onPostExecute(String result) {
			senderImageUrl = result;
		}
		
	}
			
}
