/*
 * Lists the people the signed-in user has conversations with and opens a conversation on tap.
 * onCreate reads the user from SessionManager and starts UcitajIstorijuDopisivanja. That task
 * requests the conversations with the stored email and token, builds a Korisnik per entry on the
 * background thread, then binds them to PorukeAdapter or shows a no-messages text. A non-200 reply
 * starts a fresh login through PrijaviKorisnika, after which the activity restarts itself with the
 * new session.
 */
package rs.alrerio.sbpartyapp;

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

import rs.alrerio.sbpartyapp.adapter.PorukeAdapter;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.base.BaseSherlockListActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class ListaPorukaAct extends BaseSherlockListActivity {

	private Korisnik k;
	private SessionManager session;
	private ArrayList<Korisnik> listaKorisnika;
	private ActionBar ab;
	private TextView tvNoSent;

	private long delay = LoginActivity.delay;
	/**
	 * Same flag as in the events list: 5 until read, 1 for status 200, 0 otherwise; left at 5 when
	 * reading the status throws.
	 */
	private int uspeh = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_zahteva);

		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		// Uzmi objekat iz Session Manager-a klase
		session = new SessionManager(getApplicationContext());
		// Supplies the credentials for the request and the password and Facebook values reused at
		// re-login.
		k = session.vratiPodatkePrijavljenog();

		TextView tvnaslov = (TextView) findViewById(R.id.lzNaslovListe);
		tvNoSent = (TextView) findViewById(R.id.noSent);
		tvnaslov.setText("MESSAGES");

		listaKorisnika = new ArrayList<Korisnik>();

		// No progress dialog is shown; the list appears when the task finishes.
		new UcitajIstorijuDopisivanja().execute();
	}

	private class UcitajIstorijuDopisivanja extends
			AsyncTask<String, String, String> {

		private String url = "https://api.example/api/getConversations";
		private JSONParser parser = new JSONParser();

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			JSONObject json = parser.makeHttpRequest(url, "GET", parametri,
					delay, k.getEmail(), k.getToken());
			try {
				int status = json.getInt("status");

				if (status == 200) {
					uspeh = 1;
					JSONObject res = json.getJSONObject("res");
					Log.d("Res", res.toString());

					JSONArray sent = res.getJSONArray("conversations");

					for (int i = 0; i < sent.length(); i++) {
						JSONObject kon = sent.getJSONObject(i);
						String ime = kon.getString("name");
						int id = kon.getInt("client_id");
						String email = kon.getString("email");
						String slika = kon.getString("image_thumbnail");
						// Only name, id, email and thumbnail are filled for each conversation
						// partner.
						Korisnik korisnik = new Korisnik();
						korisnik.setImePrezime(ime);
						korisnik.setKorisnikId(id);
						korisnik.setEmail(email);
						korisnik.setSlika(slika);

						listaKorisnika.add(korisnik);
					}

					return null;
				}

				else {
					uspeh = 0;
					return null;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (uspeh == 1) {

				// An empty result shows the text view instead; no adapter or click listener is
				// set.
				if (!listaKorisnika.isEmpty()) {

					PorukeAdapter adapter = new PorukeAdapter(
							ListaPorukaAct.this, R.layout.poruke_litm,
							listaKorisnika);
					setListAdapter(adapter);

					ListView lv = getListView();

					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// This local k shadows the field and is the tapped conversation
							// partner, not the signed-in user.
							Korisnik k = (Korisnik) arg0
									.getItemAtPosition(arg2);
							Intent i = new Intent(getApplicationContext(),
									KonverzacijaAct.class);
							i.putExtra("kor", k);
							// The caller is passed as the string listaPorukaAct under the key act.
							i.putExtra("act", "listaPorukaAct");
							startActivity(i);
						}
					});
				} else {
					tvNoSent.setText("There are no messages.");
					tvNoSent.setVisibility(View.VISIBLE);
				}
			} else if (uspeh == 0) {

				try {

					new PrijaviKorisnika() {
						@Override
						protected void onPostExecute(Korisnik noviPodaci) {
							// On success the token is reset and a new session is stored with the
							// returned email and token, keeping the password and Facebook values
							// from k.
							if (noviPodaci.getLogsuc() == 1) {

								session.resetujToken();
								session.createLoginSession(noviPodaci.getEmail(),
										k.getSifra(), noviPodaci.getToken(),
										k.getFbUserId(), k.getFbAcToken());

								// Restarting this activity makes a fresh onCreate read the updated
								// session and repeat the request; finish drops the old instance.
								Intent i = new Intent(getApplicationContext(),
										ListaPorukaAct.class);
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
