package rs.alrerio.sbpartyapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;


import rs.alrerio.sbpartyapp.async.MakeGuestbookRecord;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.base.BaseSherlockActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.SessionManager;

/**
 * Activity za unos utiska.
 * 
 */
public class UnosUtiskaAct extends BaseSherlockActivity {

	private Zahtev z;
	private Korisnik k;
	private EditText etGBREcord;
	private Button btnSendGuestbookRecord;
	private SessionManager session;
	private ActionBar ab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.utisci_unos);
		
		ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true); // Prikazuje Home icon sa strelicom za nazad
      
		btnSendGuestbookRecord = (Button) findViewById(R.id.btnPosaljiUtisak);
		etGBREcord = (EditText) findViewById(R.id.etTekstUtiska);

		session = new SessionManager(getApplicationContext());
		k = session.vratiPodatkePrijavljenog();

		// z is built once with the email and token read at creation. Each click sends a copy with
		// its own text, so a later click cannot change the text of a send still waiting.
		z = new Zahtev();
		z.setEmail(k.getEmail());
		z.setToken(k.getToken());

		btnSendGuestbookRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trimmed first, so text made only of whitespace counts as empty.
				String text = etGBREcord.getText().toString().trim();
				if (text.length() != 0) {
					// The record is sent in the background and its status comes back to
					// onPostExecute.
					new MakeGuestbookRecord() {
						@Override
						protected void onPostExecute(Integer status) {
							// Only 201 counts as accepted. The text is cleared and the list screen gets
							// user_record=bottom, but this screen is not finished.
							if (status == 201) {
								Toast.makeText(getApplicationContext(),
										"Your message has been sent successfully, it needs to be approved by an administrator", Toast.LENGTH_SHORT)
										.show();
								etGBREcord.setText("");
								Intent i = new Intent(getApplicationContext(), ListaUtisakaAct.class);
								i.putExtra("user_record", "bottom");
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
							} else {
								// Slanje nije uspelo, proveravamo sa serverom
								// preko login-a.
								try {
		
									// Any other status triggers a login with the stored credentials. On
									// success the session is rebuilt with the new token and the messages
									// list opens, without resending this text. If the login fails, nothing
									// more happens and the text stays.
									new PrijaviKorisnika() {
										@Override
										protected void onPostExecute(Korisnik noviPodaci) {
											if (noviPodaci.getLogsuc() == 1) {
												// Znaci sifra je dobra, najverovatnije je
												// korisnik
												// dobio novi token, pa zbog
												// toga moramo proci kroz
												// novu sesiju
												session.resetujToken();
		
												// Dalje pravimo novu sesiju korisnika sa
												// novim
												// Tokenom
												session.createLoginSession(noviPodaci.getEmail(),
														k.getSifra(), noviPodaci.getToken(),
														k.getFbUserId(), k.getFbAcToken());
												Intent i = new Intent(getApplicationContext(), ListaPorukaAct.class);
												i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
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
					}.execute(new Zahtev(z.getEmail(), null, text, z.getToken()));

				} else {
					Toast.makeText(getApplicationContext(),
							"You have to enter message",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

}
