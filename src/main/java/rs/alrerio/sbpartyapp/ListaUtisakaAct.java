/*
 * Lists the guest book entries fetched from the server for the signed-in user. onCreate reads the
 * session user and starts UcitajListuUtisaka, which fills listaUtisaka and sets uspeh on the
 * background thread. Its onPostExecute then shows the list or an empty-list message. On failure it
 * logs in again with the stored credentials and opens the messages list. The options menu opens
 * the app's other screens or logs out.
 */
package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.alrerio.sbpartyapp.adapter.UtisciAdapter;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Utisak;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class ListaUtisakaAct extends SherlockListActivity
{
	private ActionBar ab;
	private ArrayList<Utisak> listaUtisaka;
	private Korisnik k;
	private SessionManager session;
	/**
	 * Load outcome: -1 until a status is read (and still -1 if it can't be parsed), 1 for status
	 * 200, 0 for any other status. Any value other than 1 takes the re-login path.
	 */
	private int uspeh = -1;
	private TextView tvNoReview;
	/**
	 * Copied from LoginActivity.delay and passed with the guest book request.
	 */
	private long delay = LoginActivity.delay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_utisaka);
		
		ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		
		session = new SessionManager(getApplicationContext());
		k = session.vratiPodatkePrijavljenog();
		tvNoReview = (TextView)findViewById(R.id.noReview);
		listaUtisaka = new ArrayList<Utisak>();
		// The list starts empty and only this task adds entries to it.
		new UcitajListuUtisaka().execute();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics tracking starts here and stops in onStop, so it covers the span in which the
		// activity is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_gb, menu);
		// Both menu resources are inflated into the same menu, so it shows the items from both.
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// The Up button behaves exactly like Back.
				super.onBackPressed();
				break;
			}
			case R.id.meniIzmeniProfil:
			{
				Intent izm = new Intent(getApplicationContext(), IzmenaProfilaAct.class);
				// Each screen is opened with CLEAR_TOP, so an instance already in the back stack
				// is brought forward and the activities above it are closed.
				izm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(izm);
				break;
			}
			case R.id.meniPrimljeniZahtevi:
			{
				Intent ip = new Intent(getApplicationContext(), ListaPrimljenihZahtevaAct.class);
				ip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ip);
				break;
			}
			case R.id.meniPoslatiZahtevi:
			{
				Intent il = new Intent(getApplicationContext(), ListaPoslatihZahtevaAct.class);
				il.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(il);
				break;
			}
			case R.id.meniPoruke:
			{
				Intent iporuke = new Intent(getApplicationContext(), ListaPorukaAct.class);
				iporuke.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iporuke);
				break;
			}
			case R.id.meniTutorijal:
			{
				Intent it = new Intent(getApplicationContext(), TutorijalAct.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				break;
			}
			case R.id.meniLogout:
			{
				// Logout ends the session and closes this screen without opening another one.
				session.odjaviKorisnika();
				finish();
				break;
			}
			case R.id.meniUtisci:
			{
				Intent iutisciUnos = new Intent(getApplicationContext(), UnosUtiskaAct.class);
				iutisciUnos.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(iutisciUnos);
				break;
			}
		}
		// Every case breaks here, and the superclass result is returned even for items handled
		// above.
		return super.onOptionsItemSelected(item);
	}
	
	private class UcitajListuUtisaka extends AsyncTask<String, String, String>
	{
		private String url = "https://partyapp.example/api/guestbook";
		private JSONParser parser = new JSONParser();
		@Override
		protected String doInBackground(String...params)
		{
			ArrayList<NameValuePair> parametri = new ArrayList<NameValuePair>();
			// A GET with no parameters; the user is identified only by the session email and
			// token.
			JSONObject json = parser.makeHttpRequest(url, "GET", parametri, delay, k.getEmail(), k.getToken());
			try
			{
				int status = json.getInt("status");
				if (status == 200)
				{
					// uspeh is set before parsing. A JSONException inside the loop therefore
					// leaves it at 1, and the entries read up to that point are shown.
					uspeh = 1;
					JSONObject res = json.getJSONObject("res");
					Log.d("Res", res.toString());
					
					JSONArray jaRecords = res.getJSONArray("guestbook_records");
					for (int i = 0; i < jaRecords.length(); i++)
					{
						JSONObject jobj = jaRecords.getJSONObject(i);
						String client_image_normal = jobj.getString("client_image_normal");
						String content = jobj.getString("content");
						String datetime_sent = jobj.getString("datetime_sent");
						String client_name = jobj.getString("client_name");
						
						// Each entry's author is a Korisnik holding only the image and the name;
						// the content and send time go into the Utisak.
						Korisnik autorUtiska = new Korisnik();
						autorUtiska.setSlika(client_image_normal);
						autorUtiska.setImePrezime(client_name);
						Utisak utisak = new Utisak(autorUtiska, content, datetime_sent);
						listaUtisaka.add(utisak);
					}
				}
				else
				{
					uspeh = 0;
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

			if (uspeh == 1)
			{
				// The adapter is set only when at least one entry was read; otherwise the
				// no-review text is shown.
				if (!listaUtisaka.isEmpty())
				{
					UtisciAdapter adapter = new UtisciAdapter(ListaUtisakaAct.this, 0, listaUtisaka);
					setListAdapter(adapter);			
				}
				else
				{
					tvNoReview.setText("There are no guest book entires.");
					tvNoReview.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// request failed: log in again with the stored credentials
				if (k != null && k.getToken() != null)
				{
					// Runs only when the session user exists and has a token. The login runs in the
					// background.
					try
					{
						new PrijaviKorisnika() {
							@Override
							protected void onPostExecute(Korisnik noviPodaci) {
								// After a successful login the token is reset and the session is
								// rewritten with the new email and token, keeping the stored
								// password and Facebook ids. The messages list then replaces this
								// screen.
								if (noviPodaci.getLogsuc() == 1)
								{
									session.resetujToken();
									session.createLoginSession(noviPodaci.getEmail(),
											k.getSifra(), noviPodaci.getToken(), k.getFbUserId(), k.getFbAcToken());
									Intent i = new Intent(getApplicationContext(), ListaPorukaAct.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									finish();
								}
							}
						}.execute(k);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
