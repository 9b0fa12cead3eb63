/*
 * Posts a request to the same endpoint as IntroduceMeTo with the same fields. The staff receiver,
 * the event and the receiving guest come from getEmail, getEventId and getEmailDrink, and
 * client_interaction_type is 1. The call is authenticated with getEmailSender and the token, and
 * the reply's integer "status" is returned, or 0 if it has none.
 */
package rs.alrerio.sbpartyapp.async;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.LoginActivity;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.JSONParser;

public class SendDrinkTo extends AsyncTask<Zahtev, String, Integer> {

	private Zahtev z;
	private JSONParser parser = new JSONParser();
	private String url = "https://party.example/api/sendDrinkRequest";
	/**
	 * Read when the task object is created.
	 */
	private long delay = LoginActivity.delay;
	private int status;

	@Override
	protected Integer doInBackground(Zahtev... params) {
		JSONObject jsonData = new JSONObject();
		z = params[0];

		try {
			jsonData.put("staff_receiver_email", z.getEmail());
			jsonData.put("event_id", z.getEventId());
			jsonData.put("client_receiver_email", z.getEmailDrink());
			// The only value separating this request from IntroduceMeTo, which sends 2 to the same
			// URL.
			jsonData.put("client_interaction_type", 1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));
		JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay, z.getEmailSender(), z.getToken());
		Log.d("res", json.toString());

		try {
			status = json.getInt("status");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}
}
