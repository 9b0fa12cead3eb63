/*
 * Shows the guests of one event as a list and lets the signed-in user act on a tapped guest.
 * onCreate reads the guest list and the event id from the fragment arguments, and the sender's
 * email and token from the session. onResume sets the tap handler, which opens one of two choice
 * dialogs depending on the guest's request type, event type and status. posaljiZahtev then routes
 * the chosen Zahtev by its request id to a meeting request sent through SlanjeZahteva, a
 * conversation screen or a profile screen. Open dialogs are kept in fields so that onPause can
 * dismiss them.
 */
package rs.alrerio.sbpartyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.adapter.PrisutniAdapter;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.SendMessageToGuest;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class ListaPrisutnihFr extends SherlockListFragment
{
	/**
	 * Set in onAttach and used as the context for the adapter and the choice lists.
	 */
	private Activity act;
	private ListView lv;
	private TextView tvNoGuests;
	private ArrayList<Korisnik> listaPrisutnih;
	/**
	 * korisnik holds the last tapped guest. kojiSalje is the signed-in user and is set only when
	 * the session is logged in, as are k1email and token. When they are not set they stay null and
	 * are still copied into every Zahtev built here.
	 */
	private Korisnik korisnik, kojiSalje;
	/**
	 * Event id parsed from the "did" argument; it is sent as event_id in meeting requests and
	 * stored in each Zahtev.
	 */
	private int did;
	private Dialog d;
	private String k1email, token;
	private SessionManager session;
	/**
	 * Outcome of the last SlanjeZahteva call, written on the background thread and read in
	 * onPostExecute: 1 for a 403 reply, 2 for any other status, and 0 before any status has been
	 * read.
	 */
	private int zres=0;
	private long delay = LoginActivity.delay;
	private AlertDialog alert1, alert2;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		act=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// tvNoGuests is looked up here because onResume shows it when the list is empty.
		View lista = inflater.inflate(R.layout.lista_prisutnih, null);
		tvNoGuests = (TextView)lista.findViewById(R.id.noGuests);
		return lista;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		session = new SessionManager(getActivity().getApplicationContext());
		if (session.isLoggedIn())
		{
			kojiSalje = session.vratiPodatkePrijavljenog();
			k1email = kojiSalje.getEmail();
			token = kojiSalje.getToken();
		}
		
		// Both arguments are required: "listap" must hold a Korisnik whose getLk() is the guest
		// list, and "did" must be a decimal string, otherwise parseInt throws
		// NumberFormatException.
		Korisnik k = (Korisnik) getArguments().getSerializable("listap");
		did = Integer.parseInt(getArguments().getString("did"));
		listaPrisutnih = k.getLk();
		PrisutniAdapter pa = new PrisutniAdapter(act,
				R.layout.prisutni_litm, listaPrisutnih);
		setListAdapter(pa);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
		// getListView needs the view from onCreateView, so the ListView is fetched here; onResume
		// depends on lv being set.
		lv = getListView();
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// The listener is set again on every resume, replacing the previous one.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
			{
				korisnik = (Korisnik)arg0.getItemAtPosition(arg2);
				final String k2email = korisnik.getEmail();
				Log.d("email prisutnog", korisnik.getRequestType()+"");
				// A guest with requestType -1 gets the meet/drink dialog. Otherwise only the four
				// event type/status pairs below (0/1, 2/1, 1/2, 1/1) open the message/profile
				// dialog. Any other pair, such as eventType 0 with status 2, leaves the tap with
				// no effect.
				if (korisnik.getRequestType() == -1)
				{
					zakaziSastanak(k2email);
				}
				else if(korisnik.getRequestType() != -1 && korisnik.getEventType() == 0 && korisnik.getStatus() == 1)
				{
					prikaziOpcije(k2email, korisnik);
				}
				else if (korisnik.getRequestType() != -1 && korisnik.getEventType() == 2 && korisnik.getStatus() == 1)
				{
					prikaziOpcije(k2email, korisnik);
				}
				else if (korisnik.getRequestType() != -1 && korisnik.getEventType() == 1 && korisnik.getStatus() == 2)
				{
					prikaziOpcije(k2email, korisnik);
				}
				else if (korisnik.getRequestType() != -1 && korisnik.getEventType() == 1 && korisnik.getStatus() == 1)
				{
					prikaziOpcije(k2email, korisnik);
				}
			}
		});
		
		if (listaPrisutnih.size() == 0)
		{
			tvNoGuests.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Dialogs still showing when the fragment pauses are dismissed here, so none stays on
		// screen after the fragment goes away.
		if (d != null)
		{
			d.dismiss();
		}
		if (alert1 != null)
		{
			alert1.dismiss();
		}
		if (alert2 != null)
		{
			alert2.dismiss();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	protected void prikaziOpcije(String email, final Korisnik kr)
	{
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getSherlockActivity());
        builderSingle.setIcon(R.drawable.app_icon);
        builderSingle.setTitle("Send request");
        final ArrayAdapter<Zahtev> apk = new ArrayAdapter<Zahtev>(act, android.R.layout.select_dialog_singlechoice);
        // Request ids 3 and 4, which posaljiZahtev maps to the conversation screen and the profile
        // screen.
        Zahtev z1 = new Zahtev(3, "Send message", email, did, k1email, token);
        Zahtev z2 = new Zahtev(4, "View profile", email, did, k1email, token);
        apk.add(z1);
        apk.add(z2);
        builderSingle.setAdapter(apk, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Zahtev z = apk.getItem(which);
                // A second Zahtev carries the guest's email and name; only the profile branch (id
                // 4) reads it.
                Zahtev z2 = new Zahtev();
                z2.setEmail(kr.getEmail());
                z2.setReceiver_name(kr.getImePrezime());
                posaljiZahtev(z, z2);
            }
        });
        alert1 = builderSingle.create();
        alert1.show();
	}
	
	protected void zakaziSastanak(String email)
	{
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getSherlockActivity());
        builderSingle.setIcon(R.drawable.app_icon);
        builderSingle.setTitle("Send request");
        final ArrayAdapter<Zahtev> apk = new ArrayAdapter<Zahtev>(act, android.R.layout.select_dialog_singlechoice);
        // Ids 1 and 2 are meeting requests; the empty second Zahtev passed with them is never read
        // on those branches.
        Zahtev z1 = new Zahtev(1, "Meet request", email, did, k1email, token);
        Zahtev z2 = new Zahtev(2, "Drink request", email, did, k1email, token);
        apk.add(z1);
        apk.add(z2);
        builderSingle.setAdapter(apk, new DialogInterface.OnClickListener() 
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Zahtev z = apk.getItem(which);
                Zahtev z2 = new Zahtev();
                posaljiZahtev(z, z2);
            }
        });
        alert2 = builderSingle.create();
        alert2.show();
	}
	
	public void posaljiZahtev(Zahtev z, Zahtev z2)
	{
		// Ids 1 and 2 are sent as request_type 2 and 1 respectively, so "Meet request" sends 2 and
		// "Drink request" sends 1. Any id outside 1 to 4 does nothing.
		switch(z.getRequest_id())
		{
		case 1:
		{
			sendMeetingRequest(z.getEmail(), 2);
			break;
		}
		case 2:
		{
			sendMeetingRequest(z.getEmail(), 1);
			break;
		}
		case 3:
		{
			prikaziKonverzaciju(z);
			break;
		}
		case 4:
		{
			pogledajProfil(z2);
			break;
		}
		}
	}
	
	public void sendMeetingRequest(String k2email, int requestType)
	{
		// A JSONException from put is only printed, and the task still starts with whatever fields
		// were set.
		JSONObject jsonData = new JSONObject();
		try
		{
			jsonData.put("client_receiver_email", k2email);
			jsonData.put("event_id", did);
			jsonData.put("request_type", requestType);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		// A new task is created for each request; its onPostExecute reports the reply as a toast.
		new SlanjeZahteva().execute(jsonData);
	}	

	public void prikaziKonverzaciju(Zahtev z)
	{
		Intent i = new Intent(getActivity().getApplicationContext(), KonverzacijaAct.class);
		// The conversation screen gets a Korisnik holding only the guest's email, the marker "lpa"
		// under "act", and the whole Zahtev with the sender's email and token.
		Korisnik kr = new Korisnik();
		kr.setEmail(z.getEmail());
		i.putExtra("kor", kr);
		i.putExtra("act", "lpa");
		i.putExtra("zahtev", z);
		startActivity(i);
	}
	
	public void otvoriDijalog(final Zahtev z)
	{
		// The dialog is kept in d so that onPause and the inner listeners can dismiss it.
		d = new Dialog(getActivity());
		d.setTitle(R.string.sendMsg);
		d.setContentView(R.layout.poruka);
		d.setCanceledOnTouchOutside(true);
		d.show();
		
		Button btnOdustani = (Button)d.findViewById(R.id.btnOdustani);
		btnOdustani.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				d.dismiss();
			}
		});
		
		final Button btnPosalji = (Button)d.findViewById(R.id.btnPosaljiZahtev);
		btnPosalji.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText txtRequestMsg = (EditText)d.findViewById(R.id.etRequestMsg);
				String msg = txtRequestMsg.getText().toString().trim();
				// The text is trimmed first, so a message of only spaces is refused just like an
				// empty one.
				if (msg.isEmpty())
				{
					Toast.makeText(getActivity(), "You have to enter message", Toast.LENGTH_SHORT).show();
					txtRequestMsg.requestFocus();
				}
				else
				{
					// The button is disabled before the task starts and never re-enabled, so each
					// opening of this dialog sends at most one message.
					btnPosalji.setEnabled(false);
					z.setMessage(msg);
					// The task's HTTP status comes back to onPostExecute. 200 is success and 403 a
					// rejected token; any other status changes nothing.
					new SendMessageToGuest() {
						@Override
						protected void onPostExecute(Integer status) {
							// the fragment was left meanwhile
							if (getActivity() == null) {
								return;
							}
							if (status == 200)
							{
								txtRequestMsg.clearComposingText();
								d.dismiss();
								Toast.makeText(getActivity(), "Your message has been successfuly sent", Toast.LENGTH_SHORT).show();
							}
							else if (status == 403)
							{
								// token rejected: log in again and restart
								try
								{
									new PrijaviKorisnika() {
										@Override
										protected void onPostExecute(Korisnik noviPodaci) {
											if (noviPodaci.getLogsuc() == 1)
											{
												// The session is rewritten before the activity
												// check, so the new token is stored even if the
												// fragment has been left. The saved password and
												// Facebook ids are carried over from kojiSalje.
												session.resetujToken();
												session.createLoginSession(noviPodaci.getEmail(),
														kojiSalje.getSifra(), noviPodaci.getToken(), kojiSalje.getFbUserId(), kojiSalje.getFbAcToken());
												// the fragment was left during the login
												if (getActivity() == null) {
													return;
												}
												Intent i = new Intent(getActivity().getApplicationContext(), ListaPoslatihZahtevaAct.class);
												// The sent-requests list is opened with clear-top,
												// no-history and new-task flags, and the hosting
												// activity is finished right after.
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
												i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(i);
												getActivity().finish();
											}
										}
									}.execute(kojiSalje);
								}
								catch (Exception e)
								{}
							}
						}
					}.execute(z);
				}
			}
		});
		
	}
	
	public void pogledajProfil(Zahtev z)
	{
		Intent i = new Intent(getActivity().getApplicationContext(), PregledProfilaAct.class);
		i.putExtra("zahtev", z);
		startActivity(i);
	}
	
	private class SlanjeZahteva extends AsyncTask<JSONObject, String, String>
	{
		/**
		 * Each task instance has its own parser; an AsyncTask runs only once, so
		 * sendMeetingRequest creates a new instance for each request.
		 */
		private JSONParser parser = new JSONParser();
		String url = "https://partyapp.example/api/makeRequest";
		@Override
		protected String doInBackground(JSONObject...params)
		{
			JSONObject data = params[0];
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			parametri.add(new BasicNameValuePair("data", data.toString()));
			// Posts the JSON as a single form field named "data", identified by the sender's email
			// and token and using the delay taken from LoginActivity.
			JSONObject json = parser.makeHttpRequest(url, "POST", parametri, delay, k1email, token);
			Log.d("Poslat zahtev", json.toString());
			try
			{
				// Here 403 is read as a request already sent, unlike the message send, where it
				// triggers a new login. If the status can't be read, zres keeps its previous
				// value.
				if (json.getInt("status") == 403)
				{
					zres = 1;
				}
				else
				{
					zres = 2;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// the fragment was left meanwhile
			if (getActivity() == null)
			{
				return;
			}
			// When zres is 0, meaning no status has been read yet, no toast is shown.
			if (zres == 1)
			{
				Toast.makeText(getActivity().getApplicationContext(), "You have already send request to this user", Toast.LENGTH_SHORT).show();
			}
			else if (zres == 2)
			{
				Toast.makeText(getActivity().getApplicationContext(), "Your request has been successfuly sent", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
