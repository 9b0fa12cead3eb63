/*
 * Measures how far the server clock is from the device clock. It sends a GET with no parameters,
 * reads "serverTimestamp" from "res" and returns the difference in milliseconds. The caller stores
 * the result where the other tasks read it as LoginActivity.delay.
 */
package rs.alrerio.sbpartyapp.async;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.lib.JSONParser;

public class GetTimestamp extends AsyncTask<String, String, Long> {

	private JSONParser parser = new JSONParser();
	private String url = "https://party.example/api/getTimestamp";
	/**
	 * Defaults to 0, so 0 is returned when the status is not 200 or the reply cannot be parsed.
	 */
	private long delay;

	@Override
	protected Long doInBackground(String... params) {

		// Taken before the request, so the round trip time is counted in the offset.
		long localTimestamp = System.currentTimeMillis();
		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		JSONObject json = parser.makeHttpRequest(url, "GET", parametri, 0, null, "0");

		try {
			int status = json.getInt("status");
			if (status == 200) {
				JSONObject res = json.getJSONObject("res");
				Log.d("Res", res.toString());
				// Parsed from a string; a non-numeric value throws NumberFormatException, which is
				// not a JSONException.
				long serverTimeStamp = Long.parseLong(res.getString("serverTimestamp"));
				// server sends seconds; offset of the server clock in milliseconds
				delay = (serverTimeStamp * 1000) - localTimestamp;
				// Example: serverTimestamp 1000 gives 1,000,000 ms; with a local time of 999,200
				// ms the delay is 800, and a negative delay means the server clock is behind.
				Log.d("serverTimeStamp", "" + (serverTimeStamp * 1000));
				Log.d("localTimestamp", "" + localTimestamp);
				Log.d("delay", "" + delay);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return delay;
	}

}
