package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import rs.alrerio.sbpartyapp.slike.ImageLoaderEvent;

/**
 * Edits the logged-in user's name, phone and about text.
 */
public class IzmenaProfilaAct extends BaseSherlockActivity {

	private static final String HOST = "https://partyapp.example/api/";

	private EditText etIme, etTelefon, etPodaci;
	private ImageView ivSlika;
	private SessionManager session;
	private Korisnik k;
	private long delay = LoginActivity.delay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.izmena_profila);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		etIme = (EditText) findViewById(R.id.ipIme);
		etTelefon = (EditText) findViewById(R.id.ipTelefon);
		etPodaci = (EditText) findViewById(R.id.ipPodaci);
		ivSlika = (ImageView) findViewById(R.id.pIVSlika);

		session = new SessionManager(getApplicationContext());
		k = session.vratiPodatkePrijavljenog();
		new UcitajPodatke().execute(new ArrayList<NameValuePair>());
	}

	public void sacuvaj(View v) {
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("name", etIme.getText().toString().trim());
			jsonData.put("phone", etTelefon.getText().toString().trim());
			jsonData.put("client_data", etPodaci.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));
		new Posalji("POST", "updateClientData") {
			@Override
			protected void onPostExecute(JSONObject json) {
				int status = json.optInt("status");
				if (status == 200) {
					Toast.makeText(getApplicationContext(), "Your profile has been saved", Toast.LENGTH_SHORT).show();
				} else if (status == 403) {
					prijaviPonovo();
				}
			}
		}.execute(parametri);
	}

	private void prijaviPonovo() {
		new PrijaviKorisnika() {
			@Override
			protected void onPostExecute(Korisnik noviPodaci) {
				if (noviPodaci.getLogsuc() == 1) {
					session.resetujToken();
					session.createLoginSession(noviPodaci.getEmail(), k.getSifra(), noviPodaci.getToken(),
							k.getFbUserId(), k.getFbAcToken());
					Intent i = new Intent(getApplicationContext(), IzmenaProfilaAct.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					finish();
				}
			}
		}.execute(k);
	}

	private class Posalji extends AsyncTask<ArrayList<NameValuePair>, String, JSONObject> {
		private String method, path;

		Posalji(String method, String path) {
			this.method = method;
			this.path = path;
		}

		@Override
		protected JSONObject doInBackground(ArrayList<NameValuePair>... params) {
			return new JSONParser().makeHttpRequest(HOST + path, method, params[0], delay,
					k.getEmail(), k.getToken());
		}
	}

	private class UcitajPodatke extends Posalji {
		UcitajPodatke() {
			super("GET", "getClientData");
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			int status = json.optInt("status");
			if (status == 200) {
				JSONObject cd = json.optJSONObject("res").optJSONObject("client_data");
				etIme.setText(cd.optString("name"));
				etTelefon.setText(cd.optString("phone"));
				etPodaci.setText(cd.optString("client_data"));
				new ImageLoaderEvent(getApplicationContext(), 1).DisplayImage(cd.optString("image_normal"), ivSlika);
			} else if (status == 403) {
				prijaviPonovo();
			}
		}
	}
}
