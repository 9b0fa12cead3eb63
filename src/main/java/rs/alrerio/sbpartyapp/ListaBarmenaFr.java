/*
 * Lists the staff of an event and lets the logged-in user send them one of five request types.
 * Tapping a row opens a single-choice dialog of five Zahtev entries, and the choice is routed by
 * request id. Id 1 is sent at once, 2 first asks for a number of persons, 3 opens KonverzacijaAct
 * with "lba", and 4 and 5 first pick a guest from the guest list. sendRequest runs the matching
 * task in the background, then shows a toast on 200 or logs in again on 403. The open dialogs are
 * kept in fields so that onPause can close them.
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
import java.util.concurrent.ExecutionException;

import rs.alrerio.sbpartyapp.adapter.PrisutniAdapter;
import rs.alrerio.sbpartyapp.async.IntroduceMeTo;
import rs.alrerio.sbpartyapp.async.MakeDrinkRequest;
import rs.alrerio.sbpartyapp.async.MakeReservation;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.SendDrinkTo;
import rs.alrerio.sbpartyapp.async.SendMessage;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class ListaBarmenaFr extends SherlockListFragment{

	private Activity act;
	/**
	 * listaBarmena is shown in the list, while listaKorisnika supplies the guests for request ids
	 * 4 and 5.
	 */
	private ArrayList<Korisnik> listaKorisnika,listaBarmena;
	private ListView lv;
	/**
	 * korisnik comes from the session and is used for the re-login. ks comes from the
	 * "Prijavljeni" argument and supplies the email and token put into each request. barmen is the
	 * last tapped row.
	 */
	private Korisnik korisnik,barmen,ks;
	private SessionManager session;
	private Dialog d;
	/**
	 * The event id is parsed from the string argument "did", which throws NumberFormatException if
	 * it is not numeric.
	 */
	private int did;
	private Dialog dialog;
	private String emailSender,token;
	private AlertDialog alert1;
	private TextView tvNoStaff;
	
	@Override  
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for use as a context by the adapters built in onCreate and in the dialogs, since
        // onAttach runs before onCreate.
        act = activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View lista =  inflater.inflate(R.layout.lista_prisutnih, null);
        tvNoStaff = (TextView) lista.findViewById(R.id.noStaff);
        
        return lista;
       
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The arguments must carry "listap", "did" and "Prijavljeni".
		Korisnik k = (Korisnik) getArguments().getSerializable("listap");
		did = Integer.parseInt(getArguments().getString("did"));
        listaBarmena = k.getLb();
        listaKorisnika = k.getLk();
        
      //sa tim userima treba obaviti sve akcije...
		session = new SessionManager(getActivity().getApplicationContext());
		if(session.isLoggedIn()){
			// korisnik stays null when no one is logged in, yet updateToken reads its password and
			// Facebook ids.
			korisnik = session.vratiPodatkePrijavljenog();
		}
		
        PrisutniAdapter pa = new PrisutniAdapter(act, R.layout.prisutni_litm, listaBarmena);
		setListAdapter(pa);
		
		ks = (Korisnik) getArguments().getSerializable("Prijavljeni");
	    emailSender = ks.getEmail();
	    token = ks.getToken();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view is fetched here because onResume, which runs afterwards, attaches the
		// click listener to it.
		lv = getListView();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				barmen = (Korisnik) arg0.getItemAtPosition(arg2);
				String k2email = barmen.getEmail();
				Log.d("email prisutnog",k2email);
				posaljiZahtev(k2email);
				
			}
			
		});
		// The "no staff" text is shown for an empty list and is never hidden again.
		if(listaBarmena.size()==0)
			tvNoStaff.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(d!=null)
			d.dismiss();
		if(alert1!=null)
			alert1.cancel();
		if(dialog != null)
			dialog.dismiss();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Each of the five Zahtev objects carries the tapped staff email, the event id and the
	 * sender's email and token. They differ only in id and label, and the dialog lists each one by
	 * its toString text.
	 */
	public void posaljiZahtev(String email){
		AlertDialog.Builder builderSingle;
		builderSingle = new AlertDialog.Builder(getSherlockActivity());
		builderSingle.setIcon(R.drawable.app_icon);
		builderSingle.setTitle("Send request");
		
		//adapter
		final ArrayAdapter<Zahtev> apk = new ArrayAdapter<Zahtev>(act, android.R.layout.select_dialog_singlechoice);
		Zahtev z1 = new Zahtev(1,"Drink request",email,did,emailSender,token);
		Zahtev z2 = new Zahtev(2,"Make reservation",email,did,emailSender,token);
		Zahtev z3 = new Zahtev(3,"Send message",email,did,emailSender,token);
		Zahtev z4 = new Zahtev(4,"Send drink to",email,did,emailSender,token);
		Zahtev z5 = new Zahtev(5,"Introduce me to",email,did,emailSender,token);
		
		apk.add(z1);
		apk.add(z2);
		apk.add(z3);
		apk.add(z4);
		apk.add(z5);
	  
		builderSingle.setAdapter(apk, new DialogInterface.OnClickListener() {
	    	  @Override
	          public void onClick(DialogInterface dialog, int which) {

	    			Zahtev z = apk.getItem(which);
	  	        	posaljiZahtev(z);
	          }
	    });
	   alert1 = builderSingle.create();
	    alert1.show();
		
	}
	
	public void posaljiZahtev(Zahtev z){
		// Ids outside 1 to 5 are ignored.
		switch(z.getRequest_id()){
		case 1: sendRequest(z); break;
		case 2: otvoriDijalog(z); break;
		case 3: prikaziKonverzaciju(z);break;
		case 4: prikaziListuKorisnika(z); break;
		case 5: prikaziListuKorisnika(z); break;
		}
	}

	private void prikaziKonverzaciju(Zahtev z) {
		
		// The recipient carries only an email. The "lba" marker makes KonverzacijaAct show its
		// footer and send through SendMessage.
		Intent i = new Intent(getActivity().getApplicationContext(), KonverzacijaAct.class);
		Korisnik kr = new Korisnik();
		kr.setEmail(z.getEmail());
		i.putExtra("kor", kr);
		i.putExtra("act", "lba");
		i.putExtra("zahtev", z);
		startActivity(i);
		
	}
	
	public void otvoriDijalog(final Zahtev z){
        
		d = new Dialog(getActivity());
		// posaljiZahtev routes only id 2 here, so the reservation title is the one used.
		if(z.getRequest_id()==2)
			d.setTitle(R.string.numberOfPersons);
		else if(z.getRequest_id()==3)
			d.setTitle(R.string.sendMsg);
		d.setContentView(R.layout.poruka);
		d.setCanceledOnTouchOutside(true);
		d.show();
		
		Button btnOdustani = (Button) d.findViewById(R.id.btnOdustani);
		btnOdustani.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		final Button btnPosalji = (Button) d.findViewById(R.id.btnPosaljiZahtev);
		btnPosalji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//validate input and send request
				//get message
				EditText txtRequestMsg = (EditText)d.findViewById(R.id.etRequestMsg);
				String msg = txtRequestMsg.getText().toString().trim();
				if(msg.length() == 0){
					Toast.makeText(getActivity(), "You have to enter message", Toast.LENGTH_SHORT).show();
					txtRequestMsg.requestFocus();
        		}else if(z.getRequest_id()==2&&!isInteger(msg)){
        			Toast.makeText(getActivity(), "You have to enter number of persons in numeric format.", Toast.LENGTH_SHORT).show();
        			txtRequestMsg.requestFocus();
        		}
        		else{
        			
        			// Disabling the button before sending stops a second tap from sending the same
        			// request again.
        			btnPosalji.setEnabled(false);
        			z.setMessage(msg);
        			sendRequest(z);
        			d.dismiss();
        		}
				
				
				
			}
		}); 
		
	
	}
	
	public void prikaziListuKorisnika(final Zahtev z){
		
		AlertDialog.Builder builderSingle;
		builderSingle = new AlertDialog.Builder(getSherlockActivity());
		builderSingle.setIcon(R.drawable.app_icon);
		builderSingle.setTitle(R.string.chooseGuest);
		// With no guests, only a toast is shown and no dialog opens.
		if(listaKorisnika.isEmpty()){
			Toast.makeText(getActivity(), R.string.noGuests, Toast.LENGTH_SHORT).show();
		}else{
			
			final ListView modeList = new ListView(getSherlockActivity());
			
			
			final ArrayAdapter<Korisnik> alk = new ArrayAdapter<Korisnik>(act,android.R.layout.simple_list_item_1,android.R.id.text1, listaKorisnika);
		   
			
			modeList.setAdapter(alk);
		   
		    builderSingle.setView(modeList);
		    
		   dialog = builderSingle.create();
		    
		    modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Korisnik k = (Korisnik) modeList.getItemAtPosition(arg2);
					// The chosen guest becomes the drink or introduction target on the same
					// request.
					z.setEmailDrink(k.getEmail());
					//Korisnik odabran posalji zahtev!
					sendRequest(z);
					dialog.dismiss();
				}
			});
		    
		   //prikazi
		    dialog.show();
		}
		
	}

	/**
	 * Returns true only when Integer.parseInt succeeds. For example, "" and "3000000000" both
	 * return false.
	 */
	public static boolean isInteger(String str) {
	    boolean ret = false;
	    try {
	        Integer.parseInt(str);
	        ret = true;
	    } catch(NumberFormatException e) {}
	    return ret;
	}
	
	private void sendRequest(final Zahtev z){
		final int rqid = z.getRequest_id();
		// The request waits for its task on a background thread; the status comes back to
		// onPostExecute.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// -1 stays the status if rqid matches no case or the task fails.
				int status = -1;
				try {
					switch(rqid){
					// get blocks this pool thread until the inner task has finished.
					case 1: status = new MakeDrinkRequest().execute(z).get();break;
					case 2: status = new MakeReservation().execute(z).get();break;
					case 3: status = new SendMessage().execute(z).get();break;
					case 4: status = new SendDrinkTo().execute(z).get();break;
					case 5: status = new IntroduceMeTo().execute(z).get();break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer status) {
				// the fragment was left meanwhile
				if (getActivity() == null) {
					return;
				}
				// Any status other than 200 or 403, including -1, is dropped silently.
				if(status == 200){
					
					String tmsg;
					if(rqid==3)
						tmsg = "Your message has been successfuly sent";
					else
						tmsg = "Your request has been successfuly sent";
					Toast.makeText(getActivity(), tmsg, Toast.LENGTH_SHORT).show();
					
				}else if(status==403){
					// A 403 is treated as an expired token.
					updateToken();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Logs in again as the session user. On success it saves the new token and replaces the
	 * activity with ListaPoslatihZahtevaAct. The login runs in the background.
	 */
	private void updateToken() {
		
		try {

			new PrijaviKorisnika() {
				@Override
				protected void onPostExecute(Korisnik noviPodaci) {
					// The session is updated even if the fragment has been left; only the
					// navigation is skipped.
					if(noviPodaci.getLogsuc()==1){
						session.resetujToken();
						session.createLoginSession(noviPodaci.getEmail(), korisnik.getSifra(), noviPodaci.getToken(),korisnik.getFbUserId(),korisnik.getFbAcToken());
						//refresh requests
				
						// the fragment was left during the login
						if (getActivity() == null) {
							return;
						}
						Intent i = new Intent(getActivity().getApplicationContext(), ListaPoslatihZahtevaAct.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						getActivity().finish();
				
					}
				}
			}.execute(korisnik);
		} catch (Exception e) {
		}
		
	}
}
