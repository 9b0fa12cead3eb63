/*
 * These tests cover registration, e-mail and password login, Facebook login, logout, and what each
 * screen does when the server refuses its token. They run against the PartyServer that AppTest
 * starts before each test. Each test opens screens through Robolectric and types into their
 * fields. It then reads the outcome from the latest toast, the next started activity, the stored
 * SessionManager session and the server's users and tokens collections. The register and logIn
 * helpers reset ShadowToast first, so an earlier toast cannot satisfy the wait, and whileHeld
 * checks that a held server call leaves the main thread free.
 */
package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rs.alrerio.sbpartyapp.async.FacebookLogin;
import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class AccountTest extends AppTest {

	/**
	 * Throws ClassCastException if the id belongs to a view that is not an EditText.
	 */
	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * A fresh RegisterActivity is opened on every call, so its fields start empty. The result is
	 * the latest toast text, or null if none appears within the roughly five seconds waitUntil
	 * allows.
	 */
	private String register(String name, String mail, String pass) throws Exception {
		RegisterActivity a = open(RegisterActivity.class, null);
		type(a, R.id.regIme, name);
		type(a, R.id.regMail, mail);
		type(a, R.id.regPass, pass);
		ShadowToast.reset();
		// The handler is called directly with a null view, as the button's onClick would call it.
		a.registrujSe(null);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerSendsTheNewUserOnceAndChecksTheFields() throws Exception {
		// The test expects four users before this registration, so after it there are five and
		// index 4 is the new record, which must carry this device's GCM registration id.
		assertEquals("Successful registration. Login with your account", register("Ana", "ana@guests.example", "ana123"));
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(5, server.users.size());
		assertEquals(GCMRegistrar.getRegistrationId(app), server.users.get(4).getString("gcm_regid"));

		// A duplicate e-mail, an empty name and a malformed e-mail are each refused, and the user
		// count stays at 5.
		assertEquals("User with this e-mail address already exists", register("Ana", "ana@guests.example", "x"));
		assertEquals("You must enter all data", register("", "b@guests.example", "x"));
		assertEquals("You must enter valid e-mail address", register("B", "not-an-email", "x"));
		assertEquals(5, server.users.size());
	}

	private LoginActivity logIn(String mail, String pass) throws InterruptedException {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.logMail, mail);
		type(a, R.id.logPass, pass);
		ShadowToast.reset();
		a.findViewById(R.id.btnLogin).performClick();
		// Refusals show a toast and a successful login starts an activity, so either one ends the
		// wait.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(app).peekNextStartedActivity() != null);
		return a;
	}

	@Test
	public void logInStoresTheSessionAndRegistersTheDevice() throws Exception {
		// JSONObject.put returns the same object, so marko stays a live view of the server record,
		// and its other regid lets the wait below see when login overwrites it.
		JSONObject marko = server.users.get(0).put("gcm_regid", "other-phone");
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.logMail, MARKO);
		type(a, R.id.logPass, "marko123");
		// The click must return while the server still holds the getToken call.
		whileHeld("getToken", () -> a.findViewById(R.id.btnLogin).performClick());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertTrue(Math.abs(LoginActivity.delay) < 2000);
		Korisnik k = new SessionManager(app).vratiPodatkePrijavljenog();
		assertEquals("marko123", k.getSifra());
		assertEquals(server.tokens.get(MARKO), k.getToken());
		assertEquals(MainAct.class.getName(), nextStarted().getComponent().getClassName());
		// The device id reaches the server only after MainAct has started, so the test polls for
		// it.
		waitUntil(() -> !marko.optString("gcm_regid").equals("other-phone"));
		assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
		assertEquals(GCMRegistrar.getRegistrationId(app), marko.optString("gcm_regid"));
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
		logIn(MARKO, "wrong");
		assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
		// An empty password is refused before any session is stored or any activity is started, as
		// the next two asserts confirm.
		logIn(MARKO, "");
		assertEquals("You must enter all data", ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(app).isLoggedIn());
		assertNull(nextStarted());
		// LoginActivity stays open after the refusal, so its register button can be clicked and
		// must open RegisterActivity.
		logIn(MARKO, "").findViewById(R.id.btnRegister).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void facebookLogInOpensFacebookAndTheStandInGivesTokens() throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		a.findViewById(R.id.btnFacebook).performClick();
		// Only the start of the Facebook activity for result is checked; that activity is never
		// run.
		assertEquals("com.facebook.LoginActivity", shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		JSONObject me = new JSONObject().put("email", "fb@guests.example").put("name", "Fb User")
				.put("facebook_id", "1234").put("access_token", "fb-token");
		// The task is run directly with the profile JSON, and get() blocks until it finishes.
		Korisnik first = new FacebookLogin(app, null).execute(me).get();
		assertEquals(1, first.getLogsuc());
		assertEquals(server.tokens.get("fb@guests.example"), first.getToken());
		// A second login with the same Facebook e-mail succeeds again without adding a user, so
		// the count is 4 seeded plus 1.
		assertEquals(1, new FacebookLogin(app, null).execute(me).get().getLogsuc());
		assertEquals(5, server.users.size());

		Korisnik k = new Korisnik();
		k.setToken(first.getToken());
		k.setFbUserId("1234");
		k.setFbAcToken("fb-token");
		// This login supplies only a token and the Facebook id and access token, with no e-mail or
		// password, yet returns the account's e-mail.
		Korisnik again = new PrijaviKorisnika().execute(k).get();
		assertEquals(1, again.getLogsuc());
		assertEquals("fb@guests.example", again.getEmail());
	}

	@Test
	public void logOutClearsTheSessionAndOpensLogin() throws Exception {
		login(MARKO, "marko123");
		Activity a = open(ListaPorukaAct.class, null);
		// Drops the intents started while the list was opening, so nextStarted sees only the one
		// started by logout.
		clearStarted();
		shadowOf(a).clickMenuItem(R.id.meniLogout);
		assertFalse(new SessionManager(app).isLoggedIn());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The screen meets a refused token and logs in again in the background, then opens the next screen. */
	private void refusedToken(Class<? extends Activity> screen, Intent intent, Class<?> next) throws Exception {
		login(MARKO, "marko123");
		// The result of this second login is not stored, so the session keeps its earlier token
		// while server.tokens may now hold a different one.
		new PrijaviKorisnika().execute(new SessionManager(app).vratiPodatkePrijavljenog()).get();
		clearStarted();
		// The screen's setup must finish while getToken is held, so the re-login runs off the main
		// thread.
		whileHeld("getToken", () -> open(screen, intent));
		// The stored token matches the server's current one only once the background re-login has
		// saved it.
		waitUntil(() -> server.tokens.get(MARKO).equals(new SessionManager(app).vratiPodatkePrijavljenog().getToken()));
		assertEquals(server.tokens.get(MARKO), new SessionManager(app).vratiPodatkePrijavljenog().getToken());
		assertEquals(next.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void refusedTokenOnEachScreenLogsInAgainAndOpensTheNextOne() throws Exception {
		// The screen opened after a re-login depends on the screen. Some reopen themselves,
		// ListaUtisakaAct goes to ListaPorukaAct, and ListaDogadjajaAct, PrisutniAct and
		// PregledProfilaAct go to LoginActivity.
		refusedToken(ListaPoslatihZahtevaAct.class, null, ListaPoslatihZahtevaAct.class);
		refusedToken(ListaPrimljenihZahtevaAct.class, null, ListaPrimljenihZahtevaAct.class);
		refusedToken(ListaPorukaAct.class, null, ListaPorukaAct.class);
		refusedToken(ListaUtisakaAct.class, null, ListaPorukaAct.class);
		refusedToken(ListaDogadjajaAct.class, null, LoginActivity.class);
		refusedToken(IzmenaProfilaAct.class, null, IzmenaProfilaAct.class);
		refusedToken(PrisutniAct.class, new Intent(app, PrisutniAct.class).putExtra("et", "2").putExtra("did", "1"), LoginActivity.class);
		Korisnik jelena = new Korisnik();
		jelena.setEmail(JELENA);
		refusedToken(KonverzacijaAct.class, new Intent(app, KonverzacijaAct.class).putExtra("kor", jelena)
				.putExtra("act", "listaPorukaAct"), ListaPorukaAct.class);
		Zahtev z = new Zahtev();
		z.setEmail(JELENA);
		refusedToken(PregledProfilaAct.class, new Intent(app, PregledProfilaAct.class).putExtra("zahtev", z), LoginActivity.class);
		// request_id 1 matches the "rid" extra of "1" passed to ZahtevAct below.
		server.requests.add(new JSONObject().put("request_id", 1).put("sender", JELENA).put("receiver", MARKO)
				.put("event_id", 1).put("request_type", 2).put("state", 0).put("datetime_sent", "2026-12-18 21:00"));
		Intent answer = new Intent(app, ZahtevAct.class).putExtra("rid", "1").putExtra("csm", JELENA);
		refusedToken(ZahtevAct.class, answer, ListaPrimljenihZahtevaAct.class);
	}

	@Test
	public void refusedTokenOnAnAnswerLogsInAgain() throws Exception {
		server.requests.add(new JSONObject().put("request_id", 1).put("sender", JELENA).put("receiver", MARKO)
				.put("event_id", 1).put("request_type", 2).put("state", 0).put("datetime_sent", "2026-12-18 21:00"));
		login(MARKO, "marko123");
		ZahtevAct a = open(ZahtevAct.class, new Intent(app, ZahtevAct.class).putExtra("rid", "1").putExtra("csm", JELENA));
		// The view with id 1 is the first answer button, which ZahtevAct builds in code once the
		// request has loaded.
		waitUntil(() -> a.findViewById(1) != null);
		new PrijaviKorisnika().execute(new SessionManager(app).vratiPodatkePrijavljenog()).get();
		clearStarted();
		// The answer is sent with a refused token.
		whileHeld("getToken", () -> a.findViewById(1).performClick());
		waitUntil(() -> server.tokens.get(MARKO).equals(new SessionManager(app).vratiPodatkePrijavljenog().getToken()));
		assertEquals(ListaPrimljenihZahtevaAct.class.getName(), nextStarted().getComponent().getClassName());
		// After the re-login the received list opens, but the request keeps state 0, so the answer
		// was not applied.
		assertEquals(0, server.requests.get(0).getInt("state"));
	}
}
