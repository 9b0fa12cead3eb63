/*
 * Checks where the splash screen hands over. A first opening goes to the tutorial. A logged-in
 * user goes to the main screen with a saved app version of 1, and to login with the session ended
 * with a saved version of 0. It also checks that a pause and resume still gives only one
 * hand-over, and that starting without a network opens NoConnAct.
 */
package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import rs.alrerio.sbpartyapp.lib.SessionManager;

public class SplashActTest extends AppTest {

	/** Runs the splash animation to its end and returns the screen it hands over to. */
	private String splashTarget() throws Exception {
		return splashTarget(Robolectric.buildActivity(SplashAct.class).setup());
	}

	/**
	 * Each pass first moves the main looper's clock on by 300 ms, up to 40 passes, with short real
	 * sleeps for work on other threads. After that it only waits in real time, up to 20 × 100 ms.
	 * If nothing was started by then, next is null and the return throws NullPointerException.
	 */
	private String splashTarget(ActivityController<SplashAct> splash) throws Exception {
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			Thread.sleep(50);
			next = nextStarted();
		}
		for (int i = 0; i < 20 && next == null; i++) {
			Thread.sleep(100);
			next = nextStarted();
		}
		return next.getComponent().getClassName();
	}

	@Test
	public void startRoutesByFirstOpeningSessionAndVersion() throws Exception {
		assertEquals(TutorijalAct.class.getName(), splashTarget());

		login(MARKO, "marko123");
		// Only the saved version differs between this case and the next: 1 leads to the main
		// screen, while 0 logs the user out.
		new SessionManager(app).saveAppVersion(1);
		assertEquals(MainAct.class.getName(), splashTarget());

		new SessionManager(app).saveAppVersion(0);
		assertEquals(LoginActivity.class.getName(), splashTarget());
		assertFalse(new SessionManager(app).isLoggedIn());
	}

	@Test
	public void returningToTheSplashHandsOverOnce() throws Exception {
		ActivityController<SplashAct> splash = Robolectric.buildActivity(SplashAct.class).setup();
		splash.pause().resume();
		assertEquals(TutorijalAct.class.getName(), splashTarget(splash));
		// Five more seconds of looper time, between real pauses, give any second hand-over, such
		// as one scheduled again on resume, time to show up before nextStarted must be null.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(1000);
		assertNull(nextStarted());
	}

	@Test
	public void startWithoutNetworkOpensNoConnAct() {
		offline();
		open(SplashAct.class, null);
		assertEquals(NoConnAct.class.getName(), nextStarted().getComponent().getClassName());
	}
}
