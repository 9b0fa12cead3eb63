/*
 * Sends a check-in in the background. The Checkin's latitude, longitude and event id are posted as
 * one JSON string under the "data" parameter, together with the clock offset and the Checkin's
 * email and token. The reply's integer "status" is returned.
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
import rs.alrerio.sbpartyapp.domen.Checkin;
import rs.alrerio.sbpartyapp.lib.JSONParser;

public class CheckInUser extends AsyncTask<Checkin, String, Integer> {

	/**
	 * Stays 0 when the reply has no integer "status", so callers get 0 in that case.
	 */
	private int status;
	private Checkin cin;
	private JSONParser parser = new JSONParser();
	String url = "https://party.example/api/checkIn";
	/**
	 * Read once when the task object is created, so the offset must be set in LoginActivity before
	 * the task is built.
	 */
	private long delay = LoginActivity.delay;
	
	
	@Override
	protected Integer doInBackground(Checkin... params) {
		JSONObject jsonData = new JSONObject();
		cin = params[0];


		try {
			jsonData.put("lat", cin.getLat());
			jsonData.put("lon", cin.getLon());
			jsonData.put("event_id", cin.getEventid());

		} catch (JSONException e1) {
			// A failed put leaves that key out, and the request is still sent.
			e1.printStackTrace();
		}

		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));
		Log.d("salju se parametri...", jsonData.toString());
		JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay, cin.getEmail(), cin.getToken());
		Log.d("response", "" +json.toString());
		try {
			status = json.getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

}
