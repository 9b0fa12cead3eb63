/*
 * Posts a message for one guest of an event to the sendMessageToGuest endpoint off the main thread
 * and returns the integer status from the server's JSON reply. The single Zahtev passed to execute
 * supplies both the payload (receiver email, event id, message) and the sender's email and token
 * handed to the request.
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

public class SendMessageToGuest extends AsyncTask<Zahtev, String, Integer> {
	private JSONParser parser = new JSONParser();
	private int status;
	private Zahtev z;
	private String url = "https://partyapp.example/api/sendMessageToGuest";
	/**
	 * Read once when the task object is created, so a later change to LoginActivity.delay does not
	 * reach a task already built.
	 */
	private long delay = LoginActivity.delay;

	@Override
	protected Integer doInBackground(Zahtev... params) {
		JSONObject jsonData = new JSONObject();
		z = params[0];

		try {
			jsonData.put("guest_receiver_email", z.getEmail());
			jsonData.put("event_id", z.getEventId());
			jsonData.put("message", z.getMessage());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		// The whole JSON payload travels as one form field named data.
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));

		JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay,
				z.getEmailSender(), z.getToken());
		Log.d("res", json.toString());
		// If the reply has no integer status, the exception is only printed and the method returns
		// the field's default 0.
		try {
			status = json.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return status;
	}
}
