/*
 * Sends the user's GCM registration id to the updateGcmID endpoint in the background and returns
 * the server's integer status. The Korisnik argument provides the id for the payload and the email
 * and token passed with the request.
 */
package rs.alrerio.sbpartyapp.async;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.LoginActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.JSONParser;

public class UpdateGcmRegId extends AsyncTask<Korisnik, String, Integer> {
	private JSONParser parser = new JSONParser();
	private int status;
	private Korisnik k;
	private String url = "https://partyapp.example/api/updateGcmID";
	private long delay = LoginActivity.delay;

	@Override
	protected Integer doInBackground(Korisnik... params) {
		JSONObject jsonData = new JSONObject();
		k = params[0];

		try {
			jsonData.put("gcm_regid", k.getKorisnikGCM());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));

		// Here the user's own email and token go with the request, not a separate sender's.
		JSONObject object = parser.makeHttpRequest(url, "POST", parametri, delay, k.getEmail(), k.getToken());

		try {
			// A missing or non-integer status leaves status at 0, and 0 is returned.
			status = object.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}

}
