/*
 * Shows one event passed as a serialized Dogadjaj under the "dogadjaj" extra, and lets the
 * logged-in user check in or see who is present. onCreate fills the title, date and time, HTML
 * description and hero image. It then reveals the check-in button when sada is 1 and cci is 0, or
 * the attendee button when both are 1. cekinujSe sends a Checkin through CheckInUser, and on 201
 * it swaps the buttons and calls prikaziPrisutne. prikaziPrisutne fetches the list with
 * UzmiListuPrisutnih and opens PrisutniAct. A 403 from either task starts a fresh login through
 * PrijaviKorisnika and then opens LoginActivity.
 */
package rs.alrerio.sbpartyapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import rs.alrerio.sbpartyapp.async.CheckInUser;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.async.UzmiListuPrisutnih;
import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.domen.Checkin;
import rs.alrerio.sbpartyapp.domen.Dogadjaj;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.ConnectionDetector;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import rs.alrerio.sbpartyapp.slike.ImageLoaderEvent;

public class DogadjajAct extends BaseSherlockActivity implements LocationListener {

	private Button btnCheckIn;
	private Button btnPrikaziPrisutne;

	private ImageLoaderEvent imageLoader;
	private SessionManager session;
	private Dogadjaj dogadjaj;

	private TextView tvNaslov;
	private TextView tvDatumVreme;
	private TextView tvOpis;
	private ImageView ivSlika;
	private ActionBar ab;

	private Checkin cin;
	private Korisnik k;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isInternetPresent = false;
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isNetworkAvailable();

		if (!isInternetPresent) {
			// Without a network no layout is set, so the view fields and dogadjaj stay null.
			cd.prikaziUpozorenje(this);
		} else {
			setContentView(R.layout.dogadjaj);
			ab = getSupportActionBar();
			ab.setDisplayHomeAsUpEnabled(true);

			session = new SessionManager(getApplicationContext());
			imageLoader = new ImageLoaderEvent(this, 0);

			// k stays null when nobody is logged in; check-in then opens the login screen.
			if (session.isLoggedIn()) {
				k = session.vratiPodatkePrijavljenog();
			}

			tvNaslov = (TextView) findViewById(R.id.dNaziv);
			tvDatumVreme = (TextView) findViewById(R.id.dDatumVreme);
			tvOpis = (TextView) findViewById(R.id.dOpis);
			ivSlika = (ImageView) findViewById(R.id.dSlika);
			btnCheckIn = (Button) findViewById(R.id.dBtnCheckIn);
			btnPrikaziPrisutne = (Button) findViewById(R.id.dBtnPrikaziPrisutne);

			Intent i = getIntent();
			dogadjaj = (Dogadjaj) i.getSerializableExtra("dogadjaj");
			
			// cci acts as a 0/1 flag below. Any other value, or sada other than 1, leaves both
			// buttons with the visibility the layout gives them.
			int cci = dogadjaj.getCci();
			
			tvNaslov.setText(dogadjaj.getNaziv());

			// Start date and time are joined with " - ", so a date "12.05." and time "22:00" show
			// as "12.05. - 22:00".
			String dvOD = dogadjaj.getDatumOd() + " - "
					+ dogadjaj.getVremeOd();
			tvDatumVreme.setText(dvOD);
			tvOpis.setText(Html.fromHtml(dogadjaj.getOpis()));
			imageLoader.DisplayImage(dogadjaj.getHeroImg(),
					ivSlika);
			
			if (dogadjaj.getSada() == 1 && cci == 0) {
				btnCheckIn.setVisibility(View.VISIBLE);
			} else if (dogadjaj.getSada() == 1 && cci == 1) {
				btnPrikaziPrisutne.setVisibility(View.VISIBLE);
			}
		}
	}

	public void cekinujSe(View v) {
		// Nobody is logged in: checkLogin opens the login screen.
		if (k == null) {
			session.checkLogin();
			return;
		}
		// Kept in the field so that prikaziPrisutne can reuse the same email, event id and token
		// after a successful check-in.
		cin = new Checkin(-1.0, -1.0, k.getEmail(), dogadjaj.getDogadjajID(), k.getToken());

		try {
			new CheckInUser() {
				@Override
				protected void onPostExecute(Integer cs) {
					// On 201 the check-in button is hidden, the attendee button is shown and the
					// list is fetched at once. On 401 the location message is shown, and on 403
					// the user logs in again. Any other code is ignored.
					if (cs == 201) {
						btnCheckIn.setVisibility(View.GONE);
						btnPrikaziPrisutne.setVisibility(View.VISIBLE);

						prikaziPrisutne();
					} else if (cs == 401) {
						Toast.makeText(getApplicationContext(), "You are not on the precise location of this event.", Toast.LENGTH_LONG).show();
					} else if (cs == 403) {
						try {
							new PrijaviKorisnika() {
								@Override
								protected void onPostExecute(Korisnik noviPodaci) {
									// The new token is stored together with the password and
									// Facebook ids of the old k. LoginActivity then opens in a new
									// task and this screen finishes. With any other logsuc nothing
									// happens.
									if (noviPodaci.getLogsuc() == 1) {
										session.resetujToken();
										session.createLoginSession(noviPodaci.getEmail(),
												k.getSifra(), noviPodaci.getToken(),
												k.getFbUserId(), k.getFbAcToken());
										Intent i = new Intent(getApplicationContext(), LoginActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										startActivity(i);
										finish();
									}
								}
							}.execute(k);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(cin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void prikaziListuPrisutnih(View v) {
		// An event opened as already checked in has no cin from this session yet.
		if (cin == null) {
			cin = new Checkin(-1.0, -1.0, k.getEmail(), dogadjaj.getDogadjajID(), k.getToken());
		}
		prikaziPrisutne();
	}

	/**
	 * Reads cin, which cekinujSe or prikaziListuPrisutnih assigns.
	 */
	public void prikaziPrisutne() {
		try {
			new UzmiListuPrisutnih() {
				@Override
				protected void onPostExecute(Korisnik ck) {
					// no answer that the task could read
					if (ck == null) {
						return;
					}
					// logsuc on the result picks the outcome. 1 opens PrisutniAct, 0 shows the
					// empty-list toast, and 403 starts the same re-login as in cekinujSe.
					if (ck.getLogsuc() == 1) {
						Intent i = new Intent(getApplicationContext(), PrisutniAct.class);
						i.putExtra("et", "1");
						i.putExtra("listap", ck);
						// The event id travels as a string, so event 42 becomes "42". "et" is "1"
						// and the Korisnik goes under "listap".
						i.putExtra("did",""+dogadjaj.getDogadjajID());

						startActivity(i);
					} else if (ck.getLogsuc() == 0) {
						Toast.makeText(getApplicationContext(), "There are no users checked-in on this event", Toast.LENGTH_SHORT).show();
					} else if (ck.getLogsuc() == 403) {
						try {
							new PrijaviKorisnika() {
								@Override
								protected void onPostExecute(Korisnik noviPodaci) {
									if (noviPodaci.getLogsuc() == 1) {
										session.resetujToken();
										session.createLoginSession(noviPodaci.getEmail(),
												k.getSifra(), noviPodaci.getToken(),
												k.getFbUserId(), k.getFbAcToken());
										Intent i = new Intent(getApplicationContext(), LoginActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										startActivity(i);
										finish();
									}
								}
							}.execute(k);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.execute(cin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pd may be null when no dialog was created, hence the check before dismissing.
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pd != null) {
			pd.dismiss();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
