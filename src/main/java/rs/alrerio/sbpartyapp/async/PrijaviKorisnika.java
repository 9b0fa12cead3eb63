package rs.alrerio.sbpartyapp.async;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.LoginActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.JSONParser;

public class PrijaviKorisnika extends AsyncTask<Korisnik, String, Korisnik> {

	private JSONParser parser = new JSONParser();
	String url = "https://party.example/api/getToken";
	private long delay = LoginActivity.delay;
	private Korisnik k;
	private Korisnik kpodaci;

	@Override
	protected Korisnik doInBackground(Korisnik... params) {
		JSONObject jsonData = new JSONObject();
		k = params[0];
		// nobody is logged in: there is nothing to log in with
		if (k == null) {
			return new Korisnik();
		}

		try {
			jsonData.put("email", k.getEmail());
			jsonData.put("password", k.getSifra());
			jsonData.put("facebook_id", k.getFbUserId());
			jsonData.put("access_token", k.getFbAcToken());
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		JSONObject json;

		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));

		// a stored token of "n" means there is none yet, so "0" is sent instead
		if (k.getToken() == null || k.getToken().length() == 0 || !k.getToken().equalsIgnoreCase("n")) {
			Log.d("Stari token", "koristi se sacuvani token");
			json = parser.makeHttpRequest(url, "POST", parametri, delay, k.getEmail(), k.getToken());
		} else {
			json = parser.makeHttpRequest(url, "POST", parametri, delay, k.getEmail(), "0");
		}

		// the response carries the session token, so only the status is logged
		Log.d("response", "" + json.optInt("status"));

		// logsuc stays 0 unless the answer is 200 with both the email and the token
		kpodaci = new Korisnik();
		try {
			int status = json.getInt("status");
			if (status == 200) {
				Log.d("log", "uspesno se ulogovao");
				JSONObject res = json.getJSONObject("res");
				kpodaci.setEmail(res.getString("email"));
				kpodaci.setToken(res.getString("token"));
				kpodaci.setLogsuc(1);
			} else {
				Log.d("log", "nije se uspesno ulogovao");
				kpodaci.setLogsuc(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return kpodaci;
	}

}
