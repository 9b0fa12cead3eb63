/*
 * Fetches the clients present at an event and splits them into two lists, returned inside one
 * Korisnik. The Checkin argument supplies the event id for the payload and the email and token for
 * the request. The result's logsuc tells the caller which case occurred: 1 with filled lists, 0
 * when the event has no present clients, and 403 when the server answers 403.
 */
package rs.alrerio.sbpartyapp.async;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.LoginActivity;
import rs.alrerio.sbpartyapp.domen.Checkin;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.JSONParser;

public class UzmiListuPrisutnih extends
		AsyncTask<Checkin, String, Korisnik> {
	private JSONParser parser = new JSONParser();
	String url = "https://partyapp.example/api/getPresences";
	private int status;
	private Korisnik korisnik;
	private Checkin cin;
	private ArrayList<Korisnik> listaPrisutnih;
	private ArrayList<Korisnik> listaBarmena;
	private long delay = LoginActivity.delay;
	/**
	 * Read from the response and copied onto every parsed client.
	 */
	private int eventType;

	@Override
	protected Korisnik doInBackground(Checkin... params) {
		JSONObject jsonData = new JSONObject();
		Korisnik logKor;
		listaPrisutnih = new ArrayList<Korisnik>();
		listaBarmena = new ArrayList<Korisnik>();
		cin = params[0];
		try {
			jsonData.put("event_id", cin.getEventid());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
		parametri.add(new BasicNameValuePair("data", jsonData.toString()));
		
		Log.d("salju se parametri...", jsonData.toString());
		
		JSONObject json = parser.makeHttpRequest(url, "POST", parametri,
				delay, cin.getEmail(), cin.getToken());
		Log.d("response", json.toString() + "");
		try {
			status = json.getInt("status");
			// Any other status, or a JSON error before a branch assigns korisnik, leaves korisnik
			// unassigned, so the method returns null.
			if (status == 200) {
				JSONObject res = json.getJSONObject("res");
				eventType = res.getInt("event_type");
				JSONArray clist = res.getJSONArray("present_clients");
				if (clist.length() != 0) {
					for (int i = 0; i < clist.length(); i++) {
						JSONObject cli = clist.getJSONObject(i);
						// getString and getInt throw on a missing key, which ends parsing and
						// returns whatever korisnik holds at that point.
						String opis = cli.getString("client_data");
						String ime = cli.getString("name");
						String email = cli.getString("email");
						int kid = cli.getInt("client_id");
						int tipKorisnika = cli.getInt("type");
						String slika=cli.getString("image_thumbnail");
						int requestType=cli.getInt("request_type");
						int state=cli.getInt("state");
						// A new wrapper is made for each client, but every wrapper gets the same
						// two shared lists, so the one left after the last iteration holds all
						// clients. Example: client types 1, 2, 1 give two entries in
						// listaPrisutnih and one in listaBarmena.
						korisnik=new Korisnik();
						korisnik.setEventType(eventType);
						// type 1 are guests, all others go to the bartender list
						if (tipKorisnika==1) {
							logKor = new Korisnik();
							logKor.setImePrezime(ime);
							logKor.setEmail(email);
							logKor.setPodaci(opis);
							logKor.setKorisnikId(kid);
							logKor.setTipKorisnika(tipKorisnika);
							logKor.setSlika(slika);
							logKor.setRequestType(requestType);
							logKor.setStatus(state);
							logKor.setEventType(eventType);
							listaPrisutnih.add(logKor);
						}else {
							logKor = new Korisnik();
							logKor.setImePrezime(ime);
							logKor.setEmail(email);
							logKor.setPodaci(opis);
							logKor.setKorisnikId(kid);
							logKor.setTipKorisnika(tipKorisnika);
							logKor.setSlika(slika);
							logKor.setRequestType(requestType);
							logKor.setStatus(state);
							logKor.setEventType(eventType);
							listaBarmena.add(logKor);
						}
						
						korisnik.setLk(listaPrisutnih);
						korisnik.setLb(listaBarmena);
						korisnik.setLogsuc(1);
					}
				} else {
					// An empty present_clients array yields logsuc 0 with both lists left null,
					// not empty.
					korisnik = new Korisnik();
					korisnik.setLogsuc(0);
				}
			} else if (status == 403) {
				korisnik = new Korisnik();
				korisnik.setLogsuc(403);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return korisnik;
	}

}
