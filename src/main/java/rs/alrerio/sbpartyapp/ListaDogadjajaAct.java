/*
 * Shows the signed-in user's upcoming events as a list, after checking for a network connection
 * and a stored session. onCreate sends users with no network to NoConnAct and users with no
 * session to LoginActivity. Otherwise the UcitajListuDogadjaja task fetches events using the
 * stored email and token, fills listaDogadjaja on the background thread and binds it to
 * DogadjajiAdapter2 on the UI thread. A tap opens the event page, or fetches the attendee list for
 * events the user has checked into. A non-200 reply, or a 403 from the attendee fetch, starts a
 * fresh login through PrijaviKorisnika, which stores the new token and restarts at LoginActivity.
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
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.conversiontracking.GoogleConversionPing;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.adapter.DogadjajiAdapter2;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.UzmiListuPrisutnih;
import rs.alrerio.sbpartyapp.domen.Checkin;
import rs.alrerio.sbpartyapp.domen.Dogadjaj;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class ListaDogadjajaAct extends SherlockListActivity {

	/**
	 * ============= Polja klase ============= 
	 * - Progress dijalog 
	 * - niz dogadjaja 
	 * - adapter za dogadjaje 
	 * - Session manager 
	 * - Objekat klase Korisnik
	 * - Objekat klase Dogadjaj
	 */

	private ProgressDialog pd;
	/**
	 * AsyncTask runs onPostExecute only after doInBackground returns, so this list is complete
	 * before it is bound to the adapter.
	 */
	private ArrayList<Dogadjaj> listaDogadjaja;
	private DogadjajiAdapter2 dogadjajiAdapter;
	private SessionManager session;
	private Korisnik k;
	/**
	 * Last event tapped; the nested task callbacks read this field when they finish, not when the
	 * tap happened.
	 */
	private Dogadjaj dogadjaj;

	/**
	 * Result flag shared between the task's two threads: 5 until a reply is read, 1 for status
	 * 200, 0 for any other status. If reading the status throws, it stays 5, and onPostExecute
	 * only closes the dialog. An exception part way through the events leaves 1 and keeps the
	 * events added before it.
	 */
	private int uspeh = 5;
	/**
	 * Copied from LoginActivity when the activity is built and passed to makeHttpRequest.
	 */
	private long delay = LoginActivity.delay;
	private ConnectionDetector cd;
	private boolean conn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Proveri da li postoji dostupna internet konekcija
		cd = new ConnectionDetector(getApplicationContext());
		conn = cd.isNetworkAvailable();
		// With no network, the activity hands over to NoConnAct, finishes and skips the rest of
		// setup.
		if (!conn) {
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);
			finish();
		}
		else{
			setContentView(R.layout.lista_dogadjaja);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			listaDogadjaja = new ArrayList<Dogadjaj>();

			// Uzmi objekat iz Session Manager-a klase
			session = new SessionManager(getApplicationContext());

			// Pozovi Google Remarketing skriptu
			GoogleConversionPing.recordRemarketingPing(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_REMARKETING_LABEL", "lista događaja", null);

			// Ako je korisnik prijavljen uzmi objekat klase Korisnik iz
			// SessionManager-a
			if (session.isLoggedIn()) {

				k = session.vratiPodatkePrijavljenog();
				// The list loads only when the session yields a user with both email and token;
				// otherwise the screen stays empty and nothing redirects.
				if (k != null && k.getEmail() != null && k.getToken() != null) {
					new UcitajListuDogadjaja().execute();
				}
			}

			// Preusmeri korisnika na login stranicu
			else {
				// This activity is not finished here, so LoginActivity opens on top of it.
				Intent i = new Intent(getApplicationContext(),
						LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}

	}

	/*
	 * GOOGLE ANALYTICS !!!!
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/*
	 * Zaustavljanje rada dijaloga na Pausu i razaranju aktivnosti
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog belongs to this activity's window, so it is closed on pause and again on
		// destroy.
		if (pd != null)
			pd.dismiss();
	}

	/*
	 * GOOGLE ANALYTICS !!!!
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			if (pd.isShowing())
				pd.dismiss();
		}
	}

	/*
	 * Kreira options menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// preuzimanje menija
		getSupportMenuInflater().inflate(R.menu.menu, menu);

		return true;
	}

	/*
	 * Akcije za Options Menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home acts like the back key; after the break, the superclass handler still runs.
			super.onBackPressed();
			break;

		case R.id.meniIzmeniProfil: {
			Intent izm = new Intent(getApplicationContext(),
					IzmenaProfilaAct.class);
			izm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(izm);
			break;
		}

		case R.id.meniPrimljeniZahtevi: {
			Intent ip = new Intent(getApplicationContext(),
					ListaPrimljenihZahtevaAct.class);
			ip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ip);
			break;
		}

		case R.id.meniPoslatiZahtevi:{
			Intent il = new Intent(getApplicationContext(), ListaPoslatihZahtevaAct.class);
			il.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(il);
			break;
		}
		
		case R.id.meniPoruke:{
			Intent iporuke = new Intent(getApplicationContext(),
					ListaPorukaAct.class);
			iporuke.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iporuke);
			break;
		}
		
		case R.id.meniTutorijal:{
			Intent it = new Intent(getApplicationContext(), TutorijalAct.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		}
		case R.id.meniLogout:
			// Logout clears the session and closes this screen without starting another.
			session.odjaviKorisnika();
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * - AsyncTask klasa koja se poziva kada se uzima lista dogadjaja
	 */
	private class UcitajListuDogadjaja extends AsyncTask<String, String, String> {

		private String url = "https://api.example/api/getEvents";
		private JSONParser parser = new JSONParser();

		/*
		 * - Prikaz dijaloga u toku ucitavanja liste dogadjaja
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled by the user; it stays up until onPostExecute or
			// onPause dismisses it.
			pd = new ProgressDialog(ListaDogadjajaAct.this);
			pd.setCancelable(false);
			pd.setIndeterminate(false);
			pd.setMessage("Loading... Please wait.");
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			// A GET with no form parameters; the user's email and token go to makeHttpRequest
			// separately, along with delay.
			JSONObject json = parser.makeHttpRequest(url, "GET", parametri,
					delay, k.getEmail(), k.getToken());
			try {
				int status = json.getInt("status");

				if (status == 200) {
					uspeh = 1;
					JSONObject res = json.getJSONObject("res");
					Log.d("Res", res.toString());
					// Only future_events is read from res.
					JSONArray future = res.getJSONArray("future_events");

					// Puni listu dogadjajima
					for (int i = 0; i < future.length(); i++) {
						JSONObject ev = future.getJSONObject(i);
						int dogadjajId = ev.getInt("event_id");
						String dogadjajNaziv = ev.getString("name");
						String dogadjajOpis = ev.getString("description");
						String datumOd = ev.getString("date_start");
						String vremeOd = ev.getString("time_start");
						String datumDo = ev.getString("date_end");
						String vremeDo = ev.getString("time_end");
						// Coordinates arrive as strings and are parsed into doubles.
						double lat = Double.parseDouble(ev.getString("lat"));
						double lon = Double.parseDouble(ev.getString("lon"));

						String thumbImg = ev.getString("image_thumbnail");
						String fullImg = ev.getString("image_full");
						String slika = ev.getString("image_normal");
						String imgHero = ev.getString("image_hero_full");
						int sada = ev.getInt("is_happening");
						String tip = ev.getString("type");
						int cci = ev.getInt("client_checked_in");
						Log.d("cci", String.valueOf(cci));

						// The argument order differs from the read order (thumbnail, normal, then
						// full image), so any change here must follow the Dogadjaj constructor.
						Dogadjaj dogadjaj = new Dogadjaj(dogadjajId,
								dogadjajNaziv, dogadjajOpis, lat, lon,
								thumbImg, slika, fullImg, datumOd, vremeOd,
								datumDo, vremeDo, sada, tip, cci);
						// The hero image is not a constructor argument and is set afterwards.
						dogadjaj.setHeroImg(imgHero);
						listaDogadjaja.add(dogadjaj);
					}
					
				}
				else {
					uspeh = 0;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("Uspeh", uspeh + "");
			return null;
		}

		/*
		 * - Nakon zavrsenog zahteva gasi dijalog - Postavlja da li je korisnik
		 * pritisnuo dogadjaj ili ne - Salje tog korisnika na stranicu otvaranja
		 * dogadjaja
		 */
		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();

			if (uspeh == 1) {
				// The adapter is set even for an empty list; in that case the noEvents text is
				// made visible as well.
				dogadjajiAdapter = new DogadjajiAdapter2(ListaDogadjajaAct.this, 0, listaDogadjaja);
				setListAdapter(dogadjajiAdapter);
				
				if(listaDogadjaja.size() == 0){
					TextView tvNoEvents = (TextView) findViewById(R.id.noEvents);
					tvNoEvents.setVisibility(View.VISIBLE);
				}

				ListView lv = getListView();

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// ODLUCI KOJI JE DOGADJAJ IZABRAN
						dogadjaj = (Dogadjaj) arg0.getItemAtPosition(arg2);
						/*
						 * Ako je cci 0 otvara se stranica dogadjaja
						 */
						if (dogadjaj.getCci() == 0) {
							Log.d("dogadjajact", "dogadjajact");
							Intent di = new Intent(getApplicationContext(),
									DogadjajAct.class);
							di.putExtra("dogadjaj", dogadjaj);
							startActivity(di);
						}
						/*
						 * Inace se prikazuje lista prisutnih na dogadjaju
						 */
						else {

							// setup params
							Checkin cin = new Checkin();
							// The Checkin carries the event id plus the signed-in user's
							// credentials for the attendee request.
							cin.setEventid(dogadjaj.getDogadjajID());
							cin.setEmail(k.getEmail());
							cin.setToken(k.getToken());

							try {
								// Dobijanje liste prisutnih korisnika i
								// poziv aktivnosti PrisutniAct
								new UzmiListuPrisutnih() {
									@Override
									protected void onPostExecute(Korisnik ck) {
										// no answer that the task could read
										if (ck == null) {
											return;
										}
										// logsuc 1 sends the attendee list to PrisutniAct, 0 shows
										// a toast, and 403 logs in again; any other value does
										// nothing.
										if (ck.getLogsuc() == 1) {
											Intent i = new Intent(
													getApplicationContext(),
													PrisutniAct.class);
											i.putExtra("et", "1");
											i.putExtra("listap", ck);
											// The event id is read from the dogadjaj field when
											// the task completes and is sent as a string.
											i.putExtra("did",
													dogadjaj.getDogadjajID() + "");
											startActivity(i);
										}

										else if (ck.getLogsuc() == 0) {
											Toast.makeText(getApplicationContext(),
													"There are no user checked-in on this event",
													Toast.LENGTH_SHORT).show();
										}

										else if (ck.getLogsuc() == 403) {

											try {

												new PrijaviKorisnika() {
													@Override
													protected void onPostExecute(Korisnik noviPodaci) {
														// On a successful re-login, the old token is reset
														// and a new session is stored with the returned
														// email and token, keeping the password and Facebook
														// values from k.
														if (noviPodaci.getLogsuc() == 1) {

															session.resetujToken();
															session.createLoginSession(
																	noviPodaci.getEmail(),
																	k.getSifra(),
																	noviPodaci.getToken(),
																	k.getFbUserId(),
																	k.getFbAcToken());

															Intent i = new Intent(
																	getApplicationContext(),
																	LoginActivity.class);
															// Clear top, no history and a new task make
															// LoginActivity the fresh start, and finish removes
															// this screen.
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
								}.execute(cin);
							} catch (Exception r) {

							}
						}
					}
				});

			}

			else if (uspeh == 0) {

				// Any non-200 status is treated as an expired login and answered with a new login
				// using the stored credentials.
				try {

					Log.d("Stari podaci", "email:" + k.getEmail());
					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							Log.d("Novi podaci", "email:" + noviPodaci.getEmail());
							if (noviPodaci.getLogsuc() == 1) {

								session.resetujToken();
								session.createLoginSession(noviPodaci.getEmail(),
										k.getSifra(), noviPodaci.getToken(),
										k.getFbUserId(), k.getFbAcToken());

								Intent i = new Intent(getApplicationContext(),
										LoginActivity.class);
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
