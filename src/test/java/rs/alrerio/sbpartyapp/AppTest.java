package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rs.alrerio.sbpartyapp.async.PrijaviKorisnika;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.lib.JSONParser;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import stubserver.PartyServer;

/** Starts the backend stand-in on a free port and points the app at it; helpers for the tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String MARKO = "marko@guests.example", JELENA = "jelena@guests.example";
	static final String NIKOLA = "nikola@staff.example";

	protected PartyServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = new PartyServer();
		System.setProperty(JSONParser.SERVER_PROPERTY, server.start(0));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(JSONParser.SERVER_PROPERTY);
	}

	/** Logs in through PrijaviKorisnika, as LoginActivity does, and stores the session. */
	protected Korisnik login(String email, String password) throws Exception {
		Korisnik k = new Korisnik();
		k.setEmail(email);
		k.setSifra(password);
		k.setToken("n");
		k.setFbUserId("");
		k.setFbAcToken("");
		Korisnik r = new PrijaviKorisnika().execute(k).get();
		SessionManager sm = new SessionManager(app);
		sm.setFirstOpeningFalse();
		sm.createLoginSession(email, password, r.getToken(), "", "");
		return sm.vratiPodatkePrijavljenog();
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	protected void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** Idles the main looper until the condition holds (background tasks post back to it). */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the step while the server holds the named call: the main thread must go on meanwhile. */
	protected <T> T whileHeld(String call, Supplier<T> step) throws InterruptedException {
		server.held = call;
		T result = step.get();
		waitUntil(() -> server.waiting);
		assertTrue(call + " blocked the main thread", server.waiting);
		server.held = null;
		server.release.release();
		return result;
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected void clearStarted() {
		while (nextStarted() != null) {
		}
	}
}
