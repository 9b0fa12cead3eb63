/*
 * Registers or logs in with Facebook data in the background. The caller's JSONObject is posted
 * unchanged under "data", with its "email" as the identity and no token. A reply status of 201
 * gives a Korisnik with logsuc 1 and the returned token, and any other status gives logsuc 0.
 * onPostExecute dismisses the progress dialog given to the constructor, if there is one.
 */
package rs.alrerio.sbpartyapp.async;

import android.app.ProgressDialog;
import android.content.Context;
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

public class FacebookLogin extends AsyncTask<JSONObject, String, Korisnik> {

	private JSONParser parser = new JSONParser();
	private long delay = LoginActivity.delay;
	String url = "https://party.example/api/facebookRegister";
	private String email;
	private ProgressDialog pd;
	private Korisnik kpodaci;
	private Context context;
	
	
	public FacebookLogin(Context context, ProgressDialog pd) {
		this.context = context;
		this.pd = pd;
		
	}
	
	@Override
	protected Korisnik doInBackground(JSONObject... params) {

		try {
			// Without an "email" key, email stays null and the request is still sent.
			email =  params[0].getString("email");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", params[0].toString()));
		JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay, email, null);
		// the response carries the session token, so only the status is logged
		Log.d("res", "" + json.optInt("status"));
		
		try {
			// If the reply has no integer status, the exception comes before kpodaci is created,
			// so null is returned.
			int status = json.getInt("status");
			kpodaci = new Korisnik();
			// Success here is 201, while the timestamp and token calls check for 200.
			if (status == 201) {
				Log.d("log", "uspesno se ulogovao");
				kpodaci.setLogsuc(1);
				JSONObject res = json.getJSONObject("res");
				// If "res" or "token" is missing after a 201, logsuc is already 1 but the token
				// stays unset.
				kpodaci.setToken(res.getString("token"));
			} else {
				kpodaci.setLogsuc(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}

		return kpodaci;
	}

	@Override
	protected void onPostExecute(Korisnik k) {
		super.onPostExecute(k);
		// pd may be null when the caller shows no dialog.
		if (pd != null) {
			pd.dismiss();
		}
	}


}
