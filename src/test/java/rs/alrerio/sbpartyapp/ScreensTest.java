/*
 * Walks the app's screens under Robolectric and checks where each one sends the user. It covers
 * the tutorial on its first and later openings, the main screen's three sections, the shared
 * options menu on six screens, and the directions map intent. It also covers the no-connection
 * flow and the location error texts. started takes the next activity the app asked to start, so
 * each check first clears or uses up the earlier starts.
 */
package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.alrerio.sbpartyapp.EventsTest.text;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rs.alrerio.sbpartyapp.domen.Dogadjaj;
import rs.alrerio.sbpartyapp.lib.LocationServiceErrorMessages;
import rs.alrerio.sbpartyapp.lib.SessionManager;
import rs.alrerio.sbpartyapp.lib.UpdateReceiver;

public class ScreensTest extends AppTest {

	/**
	 * Gives null when no activity was started, so assertNull(started()) checks that nothing was
	 * started.
	 */
	String started() {
		Intent i = nextStarted();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void tutorialEntersOnceThenOpensFromTheMenuWithoutTheButton() throws Exception {
		Activity first = open(TutorijalAct.class, null);
		first.findViewById(R.id.btnEnterApp).performClick();
		// Pressing enter must record that the first opening is over. The later opening below then
		// hides the button.
		assertFalse(new SessionManager(app).isFirstOpening());
		assertEquals(LoginActivity.class.getName(), started());

		Activity later = open(TutorijalAct.class, null);
		assertEquals(View.GONE, later.findViewById(R.id.btnEnterApp).getVisibility());
		RoboMenu menu = new RoboMenu(later);
		// The menu is filled by calling the activity's own onCreatePanelMenu on a RoboMenu. The
		// tutorial's menu must hold six items.
		later.onCreatePanelMenu(0, menu);
		assertEquals(6, menu.size());
		// android.R.id.home is the action bar's up item, and the screen must answer it by
		// finishing.
		shadowOf(later).clickMenuItem(android.R.id.home);
		assertTrue(later.isFinishing());
	}

	@Test
	public void mainScreenOpensItsSectionsOrSendsToSplash() throws Exception {
		// With no login, the main screen must hand over to the splash screen and finish itself.
		Activity out = open(MainAct.class, null);
		assertEquals(SplashAct.class.getName(), started());
		assertTrue(out.isFinishing());

		login(MARKO, "marko123");
		Activity main = open(MainAct.class, null);
		// Starts recorded while the main screen opens are cleared, so that each click's own start
		// is the one that started() returns.
		clearStarted();
		int[] sections = { R.id.imgSection1, R.id.imgSection2, R.id.imgSection3 };
		Class<?>[] screens = { ListaDogadjajaAct.class, ListaUtisakaAct.class, PutokazAct.class };
		for (int i = 0; i < 3; i++) {
			main.findViewById(sections[i]).performClick();
			assertEquals(screens[i].getName(), started());
		}
	}

	@Test
	public void commonMenuOpensItsScreensOnEveryScreenThatHasIt() throws Exception {
		login(MARKO, "marko123");
		int[] items = { R.id.meniIzmeniProfil, R.id.meniPrimljeniZahtevi, R.id.meniPoslatiZahtevi, R.id.meniPoruke, R.id.meniTutorijal };
		Class<?>[] screens = { IzmenaProfilaAct.class, ListaPrimljenihZahtevaAct.class, ListaPoslatihZahtevaAct.class,
				ListaPorukaAct.class, TutorijalAct.class };
		Intent attendees = new Intent(app, PrisutniAct.class).putExtra("et", "2").putExtra("did", "1");
		for (Intent screen : new Intent[] { new Intent(app, PutokazAct.class), attendees, new Intent(app, ListaPorukaAct.class),
				new Intent(app, ListaDogadjajaAct.class), new Intent(app, ListaUtisakaAct.class), new Intent(app, TutorijalAct.class) }) {
			for (int i = 0; i < items.length; i++) {
				// A fresh screen is opened for each menu item, because a clicked item starts
				// another screen. The cast is to the class named in the intent.
				Activity a = open((Class<? extends Activity>) Class.forName(screen.getComponent().getClassName()), screen);
				clearStarted();
				shadowOf(a).clickMenuItem(items[i]);
				// The screen's class name is the assertion message, so a failure tells which of
				// the six screens broke.
				assertEquals(screen.getComponent().getClassName(), screens[i].getName(), started());
			}
			Activity a = open((Class<? extends Activity>) Class.forName(screen.getComponent().getClassName()), screen);
			shadowOf(a).clickMenuItem(android.R.id.home);
			assertTrue(screen.getComponent().getClassName(), a.isFinishing());
		}
	}

	@Test
	public void directionsOpenTheVenueInTheMapApp() {
		Activity a = open(PutokazAct.class, null);
		assertEquals(app.getString(R.string.directions), text(a.getWindow().getDecorView(), R.id.txtPutokaz));
		clearStarted();
		a.findViewById(R.id.btnMapa).performClick();
		Intent map = nextStarted();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo", map.getData().getScheme());
	}

	@Test
	public void withoutNetworkScreensSendToNoConnActUntilItIsBack() throws Exception {
		login(MARKO, "marko123");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// The online network info is kept so that it can be restored later for the retry.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		offline();
		open(RegisterActivity.class, null);
		assertEquals(NoConnAct.class.getName(), started());
		open(ListaDogadjajaAct.class, null);
		assertEquals(NoConnAct.class.getName(), started());

		// Offline, DogadjajAct shows a "No connection" dialog instead of starting NoConnAct, so
		// nothing is started.
		Activity d = open(DogadjajAct.class, new Intent(app, DogadjajAct.class).putExtra("dogadjaj", new Dogadjaj()));
		assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(started());

		// MainAct is made the top activity of the only running task. The connectivity broadcast
		// must then start NoConnAct.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, MainAct.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
		new UpdateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(NoConnAct.class.getName(), started());

		Activity noConn = open(NoConnAct.class, null);
		// While offline, "try again" only shows the no-connection toast and starts nothing. Once
		// the saved network info is back, it starts the splash screen.
		noConn.findViewById(R.id.btnTryAgain).performClick();
		assertEquals(app.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
		assertNull(started());
		shadowOf(cm).setActiveNetworkInfo(online);
		noConn.findViewById(R.id.btnTryAgain).performClick();
		assertEquals(SplashAct.class.getName(), started());
	}

	@Test
	public void eachLocationServiceErrorHasItsOwnMessage() {
		Set<String> messages = new HashSet<>();
		// Codes 1 to 11 must each give a different text, and none of them the unknown-error text.
		// An unlisted code such as 42 must give the unknown-error text.
		for (int code = 1; code <= 11; code++) {
			messages.add(LocationServiceErrorMessages.getErrorString(app, code));
		}
		assertEquals(11, messages.size());
		String unknown = app.getString(R.string.connection_error_unknown);
		assertFalse(messages.contains(unknown));
		assertEquals(unknown, LocationServiceErrorMessages.getErrorString(app, 42));
	}
}
