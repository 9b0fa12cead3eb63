/*
 * Lets a staff member answer a request that arrived through the launching intent. onCreate takes
 * the logged-in user's email and token from SessionManager and reads the extras msg, msgType, csm
 * and did. msgType then picks one of four layouts and the method that sets it up. drinkRequest,
 * reservation and prikaziPoruku wire buttons whose clicks build a Zahtev and hand it to
 * sendRequest, while sendDrink only shows names and images. sendRequest returns to the event list
 * on status 200, and on 403 it calls updateToken to log in again. onCreate has to run first,
 * because every handler reads the fields it sets.
 */
package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import java.util.concurrent.ExecutionException;

import rs.alrerio.sbpartyapp.async.GuestResponseMessage;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.RespondToRequest;
import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import rs.alrerio.sbpartyapp.slike.ImageLoader;

public class BarmenovOdgovorAct extends BaseSherlockActivity {

	/**
	 * Kept so that prikaziPoruku and sendDrink can read more extras after onCreate.
	 */
	private Intent i;
	private String msg;
	/**
	 * Holds the fixed reply text of the last button pressed. That text becomes the third Zahtev
	 * argument.
	 */
	private String drinkRes;
	private String email;
	private String token;
	private String csm;
	/**
	 * Parsed from the msgType extra. It chooses the layout in onCreate and the sending task in
	 * sendRequest.
	 */
	private int reqType;
	/**
	 * Parsed from the "did" extra and set as the event id on every outgoing Zahtev.
	 */
	private int did;
	private SessionManager session;
	private Korisnik k;
	private ActionBar ab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isInternetPresent = false;
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isNetworkAvailable();
		
		if (!isInternetPresent) {
			Intent icon = new Intent(getApplicationContext(), NoConnAct.class);
			icon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(icon);
			finish();
		} else {
			ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);

			session = new SessionManager(getApplicationContext());
			if(!session.isLoggedIn())
			{
				Toast.makeText(getApplicationContext(), R.string.noLoggedIn, Toast.LENGTH_SHORT).show();
				Intent il = new Intent(getApplicationContext(), LoginActivity.class);
				il.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(il);
			} else
			{
				// Email and token of the logged-in staff member go into every Zahtev built below.
				k = session.vratiPodatkePrijavljenog();
				email = k.getEmail();
				token = k.getToken();
				i = getIntent();
				msg = i.getStringExtra("msg");
				// parseInt throws on a missing or non-numeric extra, so the sender has to put a
				// numeric string under msgType, and likewise under did.
				reqType = Integer.parseInt(i.getStringExtra("msgType"));
				
				csm = i.getStringExtra("csm");
				did = Integer.parseInt(i.getStringExtra("did"));
				// message type decides which response layout is shown
				switch (reqType) {
				// Types 6, 10 and 11 share the free-text reply screen. For example, msgType "10"
				// shows res_message here, and in sendRequest it goes through GuestResponseMessage
				// instead of RespondToRequest.
				case 6: case 10: case 11:
					setContentView(R.layout.res_message);
					prikaziPoruku();
					break;
				case 4:
					setContentView(R.layout.res_drink_request);
					drinkRequest();
					break;
				case 5:
					setContentView(R.layout.res_reservation);
					reservation();
					break;
				case 7: case 8:
					setContentView(R.layout.res_introduce);
					sendDrink();
					break;
				}

				// This runs for every type, so each of the four layouts has to contain
				// txtZahtevMsg. A msgType outside the switch leaves no layout set.
				TextView tvPoruka = (TextView) findViewById(R.id.txtZahtevMsg);
				tvPoruka.setText(msg);
			}
		}
	}

	/**
	 * Three buttons, each sending one fixed reply text. The first click disables all three, so
	 * only one answer leaves this screen.
	 */
	public void drinkRequest()
	{
		final Button btnOdmah = (Button) findViewById(R.id.btnDolazimBrzo);
		final Button btnDeset = (Button) findViewById(R.id.btnDolazimDeset);
		final Button btnGuzva = (Button) findViewById(R.id.btnDolazimGuzva);

		btnOdmah.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDeset.setEnabled(false);
				btnOdmah.setEnabled(false);
				btnGuzva.setEnabled(false);
				drinkRes = "I'll be there soon.";
				Zahtev z = new Zahtev(email, csm, drinkRes, token);
				sendRequest(z);
			}
		});
		
		btnDeset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDeset.setEnabled(false);
				btnOdmah.setEnabled(false);
				btnGuzva.setEnabled(false);
				drinkRes = "I'll be there for 10 minutes.";
				Zahtev z = new Zahtev(email, csm, drinkRes, token);
				sendRequest(z);
			}
		});
		
		btnGuzva.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDeset.setEnabled(false);
				btnOdmah.setEnabled(false);
				btnGuzva.setEnabled(false);
				drinkRes = "I'll be there when the crowd clears up.";
				Zahtev z = new Zahtev(email, csm, drinkRes, token);
				sendRequest(z);
			}
		});
	}
	
	/**
	 * Two fixed answers plus a custom one typed into etRequestMsg. For the custom answer, the
	 * buttons are disabled only once a non-empty message is accepted.
	 */
	public void reservation()
	{
		final Button btnImaMesta = (Button) findViewById(R.id.btnImaMesta);
		final Button btnNemaMesta = (Button) findViewById(R.id.btnNemaMesta);
		final Button btnCustom = (Button) findViewById(R.id.btnCustomMsg);
		
		btnImaMesta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnImaMesta.setEnabled(false);
				btnNemaMesta.setEnabled(false);
				btnCustom.setEnabled(false);

				drinkRes = "I have free space.";
				Zahtev z = new Zahtev(email, csm, drinkRes, token);
				sendRequest(z);
			}
		});
		
		btnNemaMesta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnImaMesta.setEnabled(false);
				btnNemaMesta.setEnabled(false);
				btnCustom.setEnabled(false);
				
				drinkRes = "I don't have free space.";
				Zahtev z = new Zahtev(email, csm, drinkRes, token);
				sendRequest(z);
			}
		});
		
		btnCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etCustom = (EditText) findViewById(R.id.etRequestMsg);
				// The text is trimmed, so input of only spaces counts as empty. It gets the toast
				// and leaves all three buttons enabled for another try.
				String txtCustomMsg = etCustom.getText().toString().trim();
				if (txtCustomMsg.length() != 0) {
					btnImaMesta.setEnabled(false);
					btnNemaMesta.setEnabled(false);
					btnCustom.setEnabled(false);
					
					Zahtev z = new Zahtev(email, csm, txtCustomMsg, token);
					sendRequest(z);
				} else {
					Toast.makeText(getApplicationContext(),"You have to type message", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Shows the user's "clientMessage" extra and wires a single send button for the staff member's
	 * typed reply.
	 */
	public void prikaziPoruku()
	{
		TextView tvPoruka = (TextView) findViewById(R.id.txtMsgFromUser);
		String poruka = i.getStringExtra("clientMessage");
		tvPoruka.setText(poruka);
		
		final Button btnStaffSendMsg = (Button) findViewById(R.id.btnStaffSendMsg);
		btnStaffSendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText etCustom = (EditText) findViewById(R.id.etRequestMsg);
				String txtCustomMsg = etCustom.getText().toString().trim();
				if (txtCustomMsg.length() != 0) {
					btnStaffSendMsg.setEnabled(false);
					
					Zahtev z = new Zahtev(email, csm, txtCustomMsg, token);
					// sendRequest sets the same did again, so the event id ends up the same either
					// way.
					z.setEventId(did);
					sendRequest(z);
				} else {
					Toast.makeText(getApplicationContext(),"You have to type message", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Only displays: the sender's name and image come from the client_sender_* extras, and the
	 * receiver's from client_receiver_*. No button is wired, so nothing is sent from this screen.
	 */
	public void sendDrink()
	{
		String clientSenderName = i.getStringExtra("client_sender_name");
		String clientSenderImage = i.getStringExtra("client_sender_image");
		
		String staffMemberName = i.getStringExtra("client_receiver_name");
		String staffMemberImage = i.getStringExtra("client_receiver_image");
		
		TextView txtIme1 = (TextView) findViewById(R.id.imeKorisnik1);
		TextView txtIme2 = (TextView) findViewById(R.id.imeKorisnik2);
		
		txtIme1.setText(clientSenderName);
		txtIme2.setText(staffMemberName);
		
		ImageView ivSlika1 = (ImageView) findViewById(R.id.imgKorisnik1);
		ImageView ivSlika2 = (ImageView) findViewById(R.id.imgKorisnik2);
		
		ImageLoader imageLoader = new ImageLoader(getApplicationContext(), 1);
		
		imageLoader.DisplayImage(clientSenderImage, ivSlika1 );
		imageLoader.DisplayImage(staffMemberImage, ivSlika2 );
		
	}
	
	/**
	 * Every reply carries did as its event id. The task is waited for on a background thread and
	 * its status comes back to onPostExecute.
	 */
	private void sendRequest(final Zahtev z)
	{
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Status stays 0 when the wait is interrupted or the inner task fails.
				// onPostExecute then matches neither branch, and the already disabled buttons stay
				// disabled.
				int status = 0;
				try {
					z.setEventId(did);
					
					// Only types 10 and 11 use GuestResponseMessage. Every other type, for example
					// 4, 5 or 6, goes through RespondToRequest.
					if (reqType != 10 && reqType != 11) {
						// get() blocks this pool thread, not the UI thread, until the inner task
						// yields its status code.
						status = new RespondToRequest().execute(z).get();
					} else {
						status = new GuestResponseMessage()
								.execute(z).get();
					}
				} catch (InterruptedException e) { e.printStackTrace();
				} catch (ExecutionException e) { e.printStackTrace(); }
				return status;
			}

			@Override
			protected void onPostExecute(Integer status) {
				// On 200, CLEAR_TOP removes any activities above an existing ListaDogadjajaAct
				// instance, so the user lands back on the event list.
				if (status == 200) {
					Toast.makeText(getApplicationContext(), "Your message has been successfuly sent", Toast.LENGTH_SHORT).show();
					Intent ild = new Intent(getApplicationContext(), ListaDogadjajaAct.class);
					ild.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(ild);
				} else if (status == 403) {
					// Only 403 triggers a new login. Any other code leaves the screen as it is.
					updateToken();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Logs in again with the stored user k, in the background. The failed reply is not resent.
	 */
	private void updateToken() {
		try {
			new PrijaviKorisnika() {
				@Override
				protected void onPostExecute(Korisnik noviPodaci) {
					// On logsuc 1 the stored token is replaced. The password and Facebook ids come
					// from the old k, and the email and token from the reply.
					// ListaPoslatihZahtevaAct then opens in a new task without history, and this
					// screen finishes. With any other logsuc nothing happens.
					if (noviPodaci.getLogsuc() == 1) {
						session.resetujToken();
						session.createLoginSession(noviPodaci.getEmail(), k.getSifra(), noviPodaci.getToken(), k.getFbUserId(), k.getFbAcToken());
						Intent i = new Intent(getApplicationContext(), ListaPoslatihZahtevaAct.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i); finish();
					}
				}
			}.execute(k);
		} catch (Exception e) {	}
	}

}
