package rs.alrerio.sbpartyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.json.JSONObject;

import rs.alrerio.sbpartyapp.async.FacebookLogin;
import rs.alrerio.sbpartyapp.async.GetTimestamp;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.UpdateGcmRegId;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.gcm.CommonUtilities;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.SessionManager;

/**
 * Log-in screen: e-mail and password, or Facebook. delay is the server clock's offset from the
 * device's, taken when the screen opens and read by every task.
 */
public class LoginActivity extends SherlockActivity {

	public static long delay;

	private EditText etMail, etPass;
	private SessionManager session;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (!cd.isNetworkAvailable()) {
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);
			finish();
		} else {
			setContentView(R.layout.login);
			etMail = (EditText) findViewById(R.id.logMail);
			etPass = (EditText) findViewById(R.id.logPass);
			session = new SessionManager(getApplicationContext());
			// the offset is read in the background; execute() runs tasks one at a time, so the
			// login goes after it
			new GetTimestamp() {
				@Override
				protected Long doInBackground(String... params) {
					return delay = super.doInBackground(params);
				}
			}.execute();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void prijaviSe(View v) {
		String mail = etMail.getText().toString().trim();
		String pass = etPass.getText().toString().trim();
		if (mail.length() == 0 || pass.length() == 0) {
			Toast.makeText(getApplicationContext(), "You must enter all data", Toast.LENGTH_SHORT).show();
			return;
		}
		Korisnik k = new Korisnik();
		k.setEmail(mail);
		k.setSifra(pass);
		// "n" tells PrijaviKorisnika that there is no stored token yet
		k.setToken("n");
		k.setFbUserId("");
		k.setFbAcToken("");
		new PrijaviKorisnika() {
			@Override
			protected void onPostExecute(Korisnik noviPodaci) {
				if (noviPodaci.getLogsuc() == 1) {
					session.createLoginSession(mail, pass, noviPodaci.getToken(), "", "");
					String regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
					if (regId.length() == 0) {
						GCMRegistrar.register(LoginActivity.this, CommonUtilities.SENDER_ID);
						regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
					}
					if (regId.length() != 0) {
						Korisnik gcm = new Korisnik();
						gcm.setEmail(mail);
						gcm.setToken(noviPodaci.getToken());
						gcm.setKorisnikGCM(regId);
						new UpdateGcmRegId().execute(gcm);
					}
					otvoriGlavni();
				} else {
					Toast.makeText(getApplicationContext(), "Wrong e-mail or password", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(k);
	}

	public void otvoriRegistraciju(View v) {
		startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
	}

	public void prijaviFacebook(View v) {
		Session.openActiveSession(this, true, Arrays.asList("email"), new Session.StatusCallback() {
			@Override
			public void call(final Session fbSession, SessionState state, Exception exception) {
				if (fbSession.isOpened()) {
					Request.newMeRequest(fbSession, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (user != null) {
								facebookPrijava(user, fbSession.getAccessToken());
							}
						}
					}).executeAsync();
				}
			}
		});
	}

	private void facebookPrijava(final GraphUser user, final String accessToken) {
		try {
			final String mail = (String) user.getProperty("email");
			JSONObject data = new JSONObject();
			data.put("email", mail);
			data.put("name", user.getName());
			data.put("facebook_id", user.getId());
			data.put("access_token", accessToken);
			pd = new ProgressDialog(this);
			pd.setMessage("Loading... Please wait...");
			pd.show();
			new FacebookLogin(this, pd) {
				@Override
				protected void onPostExecute(Korisnik noviPodaci) {
					super.onPostExecute(noviPodaci);
					if (noviPodaci != null && noviPodaci.getLogsuc() == 1) {
						session.createLoginSession(mail, "", noviPodaci.getToken(), user.getId(), accessToken);
						otvoriGlavni();
					}
				}
			}.execute(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void otvoriGlavni() {
		Intent i = new Intent(getApplicationContext(), MainAct.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session fbSession = Session.getActiveSession();
		if (fbSession != null) {
			fbSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
