package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.async.GetTimestamp;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Opcija;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import rs.alrerio.sbpartyapp.slike.ImageLoaderEvent;

/**
 * Screen for answering a received request. It loads the sender and the answer options for the
 * "rid" extra, shows one button per option and sends the chosen option id.
 */
public class ZahtevAct extends BaseSherlockActivity {

	private ImageLoaderEvent imageLoader;
	private TextView tvImePrezime;
	private TextView tvEmail;
	private TextView tvPodaci;
	private ImageView pIVSlika;
	private Korisnik k;
	private Korisnik ksalje;
	private SessionManager session;
	private ActionBar ab;
	/**
	 * Starts at 5, set to 1 on status 200 and to 0 on any other status. If parsing throws first,
	 * it stays 5 and onPostExecute does nothing.
	 */
	private int uspeh = 5;
	private int request_id;
	private long delay;
	private int did; // ID dogadjaja na koji se zahtev odnosi
	private String csm; // e-mail posiljaoca zahteva

	private String msg;

	private LinearLayout layout;

	private ArrayList<Opcija> listaOpcija;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// postavljam konekcioni detektor aktivnosti
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		// proveravamo da li imamo konekciju
		boolean conn = cd.isNetworkAvailable();
		if (!conn) {
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);
			finish();
		} else {
			// Ucitavamo XML za prikaz
			setContentView(R.layout.odgovor);

			ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true); // Prikazuje Home icon sa strelicom za nazad

			session = new SessionManager(getApplicationContext()); // Stara sesija korisnik 
			// 1. proveravamo da li je u medjuvremenu korisnik izlogovan, ako jeste obavestavamo ga i prebacujemo na login
			if (!session.isLoggedIn()) {
				// When logged out, login is started but this screen is not finished, and its views
				// are not set up.
				Toast.makeText(getApplicationContext(), R.string.noLoggedIn, Toast.LENGTH_SHORT).show();
				Intent il = new Intent(getApplicationContext(), LoginActivity.class);
				il.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(il);
			} else {
				// Ako je sve ok, dalje ucitavamo elemente XML-a!
				
				// 1. Uzimamo objekat ulogovanog Korisnika
				k = session.vratiPodatkePrijavljenog();
				// 2. Uzimamo delay izmedju uredjaja i servera, in the background. execute() runs
				// tasks one at a time, so the options call below goes after it.
				new GetTimestamp() {
					@Override
					protected Long doInBackground(String... params) {
						return delay = super.doInBackground(params);
					}
				}.execute();

				listaOpcija = new ArrayList<Opcija>();
				layout = (LinearLayout) findViewById(R.id.llZahtev);

				// 3. Uzimamo ID zahteva koji je Korisnik izabrao iz liste
				Intent i = getIntent();
				// The "rid" extra must be a decimal integer string; parseInt throws on null or
				// non-numeric text.
				request_id = Integer.parseInt(i.getStringExtra("rid"));
				// 4. Uzimamo poruku koja je poslata uz Zahtev
				msg = i.getStringExtra("msg");
				// 5. kao i e-mail posiljoca
				csm = i.getStringExtra("csm");

				TextView tvPoruka = (TextView) findViewById(R.id.txtZahtevMsg);
				tvPoruka.setText(msg);

				// 6. inicijalizacija prikaza posiljaoca i imageLoadera
				tvImePrezime = (TextView) findViewById(R.id.ppIme);
				tvEmail = (TextView) findViewById(R.id.ppEmail);
				tvPodaci = (TextView) findViewById(R.id.ppPodaci);
				pIVSlika = (ImageView) findViewById(R.id.pIVSlika);
				pIVSlika.setScaleType(ImageView.ScaleType.FIT_XY);

				imageLoader = new ImageLoaderEvent(getApplicationContext(), 1);
				// 7. pozivamo metod koji povlaci listu opcija iz baze
				new UzmiListuOpcija().execute(request_id);
				
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public class OdgovoriNaZahtev extends AsyncTask<Integer, String, Integer> {
		private JSONParser parser = new JSONParser();
		String url = "https://api.example/api/respondToRequest";
		private int st;

		@Override
		protected Integer doInBackground(Integer... params) {
			JSONObject jsonData = new JSONObject();
			int state = params[0];
			JSONObject json;

			try {
				// request_id comes from the field; params[0] is the chosen option id, sent as
				// "state".
				jsonData.put("request_id", request_id);
				jsonData.put("state", state);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Podaci za slanje na server
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			parametri.add(new BasicNameValuePair("data", jsonData.toString()));

			json = parser.makeHttpRequest(url, "POST", parametri, delay, k.getEmail(), k.getToken());
			try {
				// st stays 0 if the reply has no status. 0 matches neither branch in
				// onPostExecute, so nothing happens.
				st = json.getInt("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return st;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// 200 opens PrisutniAct with et "2" and the event id as a string. did was set by
			// UzmiListuOpcija, which has to finish before any option button exists.
			if (result == 200) {

				Intent i = new Intent(getApplicationContext(), PrisutniAct.class);
				i.putExtra("et", "2");
				i.putExtra("did", did + "");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(i);
			} else if (result == 403) {
				try {
					// Pravimo Korisnika i Ubacujemo prethodno uzete podatke!
					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							if (noviPodaci.getLogsuc() == 1) {
								// Znaci sifra je dobra, a probno je pao token. I
								// to...
								session.resetujToken(); // Brisem stari token
								// Dalje pravimo novu sesiju korisnika sa novim Tokenom
								session.createLoginSession(noviPodaci.getEmail(),
										k.getSifra(), noviPodaci.getToken(),
										k.getFbUserId(), k.getFbAcToken());
								// Ucitavamo listu zahteva
								Intent i = new Intent(getApplicationContext(), ListaPrimljenihZahtevaAct.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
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

	public class UzmiListuOpcija extends AsyncTask<Integer, String, String> {
		private JSONParser parser = new JSONParser();
		String url = "https://api.example/api/getRequestResponses";

		protected String doInBackground(Integer... params) {

			JSONObject jsonData = new JSONObject();
			int rid = params[0];

			JSONObject json;

			try {
				jsonData.put("request_id", rid);

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Podaci za slanje na server
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			parametri.add(new BasicNameValuePair("data", jsonData.toString()));

			json = parser.makeHttpRequest(url, "POST", parametri, delay, k.getEmail(), k.getToken());

			Log.d("Moguce opcije:", json.toString());

			try {
				int status = json.getInt("status");

				if (status == 200) {
					JSONObject res = json.getJSONObject("res");
					// Kept in a field because the later response needs the event id for
					// PrisutniAct.
					did = res.getInt("event_id");
					// Podaci o Korisniku koji je poslao zahtev
					JSONObject user = res.getJSONObject("client_sender");
					String name = user.getString("name");
					String image = user.getString("image_normal");
					String data = user.getString("client_data");
					ksalje = new Korisnik();
					// The sender email comes from the "csm" extra, not from the server reply.
					ksalje.setEmail(csm);
					ksalje.setImePrezime(name);
					ksalje.setSlika(image);
					ksalje.setPodaci(data);

					// Potrebno je izvuci opcije pa ih displayovati na osnovu
					// broja
					JSONArray responses = res.getJSONArray("responses");
					// Options keep the order in which the server returned them, and buttons are
					// added in that order.
					for (int i = 0; i < responses.length(); i++) {
						JSONObject obj = responses.getJSONObject(i);
						int id = obj.getInt("id");
						String response = obj.getString("response");

						Opcija o = new Opcija(id, response);
						listaOpcija.add(o);
					}
					// set only once the whole reply is read
					uspeh = 1;
				} else {
					uspeh = 0;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("Uspeh", uspeh + "");
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (uspeh == 1) {
				tvImePrezime.setText(ksalje.getImePrezime());

				// The email row is hidden when the address is null or contains the placeholder
				// domain.
				if ((ksalje.getEmail() == null)
						|| (ksalje.getEmail().contains("placeholder.example"))) {
					tvEmail.setVisibility(View.GONE);
				} else {
					tvEmail.setText(ksalje.getEmail());
				}
				tvPodaci.setText(ksalje.getPodaci());
				
				imageLoader.DisplayImage(ksalje.getSlika(), pIVSlika);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// setMargins takes pixels, so these margins vary in size with screen density.
				params.setMargins(20, 0, 20, 10);

				if (!listaOpcija.isEmpty()) {
					for (int i = 0; i < listaOpcija.size(); i++) {
						final Opcija o = listaOpcija.get(i);
						final Button myButton = new Button(ZahtevAct.this);
						myButton.setLayoutParams(params);
						// setBackground exists only from API 16; older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							myButton.setBackground(getResources().getDrawable(
									R.drawable.button_select));
						} else {
							myButton.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.button_select));
						}

						myButton.setText(o.getResponse());
						myButton.setTextColor(getResources().getColor(R.color.black));
						// The button's view id equals the option id.
						myButton.setId(o.getId());
						layout.addView(myButton); // Pravim dugme sa ovom
													// opcijom

						myButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								// Disabling before sending stops repeated taps on this option from
								// sending twice. The other option buttons stay enabled.
								myButton.setEnabled(false);
								new OdgovoriNaZahtev().execute(o.getId());
							}
						});
					}
				}

			} else if (uspeh == 0) {

				try {
					// Any non-200 status from the options call gets the same re-login and redirect
					// as a 403 answer.
					// Pravimo Korisnika i Ubacujemo prethodno uzete podatke!
					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							if (noviPodaci.getLogsuc() == 1) {
								// Znaci sifra je dobra, a probno je pao token. I to...
								session.resetujToken(); // Brisem stari token
								// Dalje pravimo novu sesiju korisnika sa novim Tokenom
								session.createLoginSession(noviPodaci.getEmail(),
										k.getSifra(), noviPodaci.getToken(),
										k.getFbUserId(), k.getFbAcToken());
								// Ucitavamo listu zahteva
								Intent i = new Intent(getApplicationContext(),
										ListaPrimljenihZahtevaAct.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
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
