package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.alrerio.sbpartyapp.EventsTest.list;
import static rs.alrerio.sbpartyapp.EventsTest.text;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.gcm.GCMIntentService;

public class PushTest extends AppTest {

	/**
	 * Every push shares these extras and differs only in msgType and csm. The notification test
	 * keys the opened intents by csm, so each push there needs its own csm.
	 */
	static Intent push(String type, String csm) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msgType", type)
				.putExtra("msg", "Marko Petrovic asks for a drink").putExtra("csm", csm).putExtra("did", "1")
				.putExtra("clientMessage", "Is there a table free?").putExtra("sr", "I'll be there soon.")
				.putExtra("client_sender_name", "Marko Petrovic").putExtra("client_receiver_name", "Jelena Jovanovic");
	}

	/** Hands the push to the app's receiver, then runs the service it starts. */
	void deliver(Intent push) throws Exception {
		// setPackage makes the broadcast explicit, so only this app's receivers get it.
		app.sendBroadcast(push.setPackage(app.getPackageName()));
		// The broadcast is dispatched only while the main looper runs, so no started service is
		// recorded before this idle.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// The receiver must have started the app's GCMIntentService and no other service.
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric does not run a started service by itself, so it is built and given the
		// intent here. Its effects are awaited with waitUntil rather than checked at once.
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
	}

	@Test
	public void eachPushPostsANotificationThatOpensItsOwnScreen() throws Exception {
		deliver(push("4", MARKO));
		deliver(push("4", JELENA));
		deliver(push("9", NIKOLA));
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Three pushes must give three notifications. The two msgType 4 pushes must therefore not
		// replace each other.
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 3);
		Map<String, Intent> opens = new HashMap<>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// getSavedIntent returns the intent that the notification's PendingIntent wraps, which
			// is what tapping the notification would start.
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			opens.put(i.getStringExtra("csm"), i);
		}
		// Three distinct csm keys show that each notification keeps its own extras, rather than
		// all of them sharing the last push's intent.
		assertEquals(3, opens.size());
		Intent staff = opens.get(MARKO);
		assertEquals(BarmenovOdgovorAct.class.getName(), staff.getComponent().getClassName());
		assertEquals("4", staff.getStringExtra("msgType"));
		assertEquals("1", staff.getStringExtra("did"));
		assertEquals(BarmenovOdgovorAct.class.getName(), opens.get(JELENA).getComponent().getClassName());

		// msgType 9 opens the guest's view of a staff answer, not the staff answer screen that
		// msgType 4 opens.
		Intent guest = opens.get(NIKOLA);
		assertEquals(BarmenKorisnikuAct.class.getName(), guest.getComponent().getClassName());
		assertEquals("I'll be there soon.", guest.getStringExtra("sr"));
	}

	@Test
	public void registrationReachesTheRegisterScreen() throws Exception {
		open(RegisterActivity.class, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("New Message: Your device is registered with GCM", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the staff answer screen as tapping the notification would. new Intent(push) copies the
	 * push, so setClass leaves the original unchanged.
	 */
	Activity answerScreen(Intent push) {
		return open(BarmenovOdgovorAct.class, new Intent(push).setClass(app, BarmenovOdgovorAct.class));
	}

	/** The conversation that the user sees with the other one. */
	ListView conversation(String me, String password, String other) throws Exception {
		// The login decides whose conversation is shown: the server's getConversation returns only
		// the messages between the caller and client_email.
		login(me, password);
		Korisnik k = new Korisnik();
		k.setEmail(other);
		KonverzacijaAct a = open(KonverzacijaAct.class, new Intent(app, KonverzacijaAct.class)
				.putExtra("kor", k).putExtra("act", "listaPorukaAct"));
		waitUntil(() -> list(a).getAdapter() != null);
		return list(a);
	}

	@Test
	public void staffAnswersADrinkRequestAndTheGuestSeesIt() throws Exception {
		login(NIKOLA, "nikola123");
		Activity a = answerScreen(push("4", MARKO));
		assertEquals("Marko Petrovic asks for a drink", text(a.getWindow().getDecorView(), R.id.txtZahtevMsg));
		// The click happens while staffRespondToRequest is the server call named as held. That is
		// the case the server's held, waiting and release fields are there for.
		whileHeld("staffRespondToRequest", () -> a.findViewById(R.id.btnDolazimDeset).performClick());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("Your message has been successfuly sent", ShadowToast.getTextOfLatestToast());
		assertEquals(ListaDogadjajaAct.class.getName(), nextStarted().getComponent().getClassName());
		// The server stores staffRespondToRequest as a message to client_sender_email. Marko, who
		// sent the drink request, should therefore find the reply in his conversation with Nikola.
		ListView lv = conversation(MARKO, "marko123", NIKOLA);
		assertEquals("I'll be there for 10 minutes.", text(lv.getAdapter().getView(0, null, lv), R.id.tvKLMessage));
	}

	@Test
	public void reservationNeedsTextForTheOwnAnswer() throws Exception {
		login(NIKOLA, "nikola123");
		Activity a = answerScreen(push("5", MARKO));
		a.findViewById(R.id.btnCustomMsg).performClick();
		assertEquals("You have to type message", ShadowToast.getTextOfLatestToast());
		// An empty text must not reach the server. No message is recorded, and the button stays
		// enabled for a second try.
		assertEquals(0, server.messages.size());
		assertTrue(a.findViewById(R.id.btnCustomMsg).isEnabled());
		((TextView) a.findViewById(R.id.etRequestMsg)).setText("Table 4 at nine.");
		a.findViewById(R.id.btnCustomMsg).performClick();
		waitUntil(() -> server.messages.size() == 1);
		assertEquals("Table 4 at nine.", server.messages.get(0).getString("message"));
	}

	@Test
	public void typedAnswersGoToTheOtherSide() throws Exception {
		login(NIKOLA, "nikola123");
		Activity staff = answerScreen(push("6", MARKO));
		assertEquals("Is there a table free?", text(staff.getWindow().getDecorView(), R.id.txtMsgFromUser));
		// The first click comes with an empty field. The button must stay enabled so that the
		// typed retry below can go through.
		staff.findViewById(R.id.btnStaffSendMsg).performClick();
		assertTrue(staff.findViewById(R.id.btnStaffSendMsg).isEnabled());
		((TextView) staff.findViewById(R.id.etRequestMsg)).setText("Yes, by the stage.");
		staff.findViewById(R.id.btnStaffSendMsg).performClick();
		waitUntil(() -> server.messages.size() == 1);

		// Switching the login makes Marko the caller, so his reply is stored as going from Marko
		// to Nikola.
		login(MARKO, "marko123");
		Activity guest = answerScreen(push("10", NIKOLA));
		((TextView) guest.findViewById(R.id.etRequestMsg)).setText("Thanks!");
		guest.findViewById(R.id.btnStaffSendMsg).performClick();
		waitUntil(() -> server.messages.size() == 2);

		// Seen from Nikola, the messages keep the server's list order: his own reply first, shown
		// in tvKRMessage, and Marko's answer second, shown in tvKLMessage.
		ListView lv = conversation(NIKOLA, "nikola123", MARKO);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Yes, by the stage.", text(lv.getAdapter().getView(0, null, lv), R.id.tvKRMessage));
		assertEquals("Thanks!", text(lv.getAdapter().getView(1, null, lv), R.id.tvKLMessage));
	}

	@Test
	public void introductionShowsBothNames() throws Exception {
		login(NIKOLA, "nikola123");
		Activity a = answerScreen(push("7", MARKO));
		assertEquals("Marko Petrovic", text(a.getWindow().getDecorView(), R.id.imeKorisnik1));
		assertEquals("Jelena Jovanovic", text(a.getWindow().getDecorView(), R.id.imeKorisnik2));
	}

	@Test
	public void guestReadsTheStaffAnswerOnlyWhenLoggedIn() throws Exception {
		// The answer is opened before anyone has logged in during this test. The screen must then
		// start LoginActivity instead of showing the answer.
		Intent answer = new Intent(push("9", NIKOLA)).setClass(app, BarmenKorisnikuAct.class);
		open(BarmenKorisnikuAct.class, answer);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		login(MARKO, "marko123");
		View v = open(BarmenKorisnikuAct.class, answer).getWindow().getDecorView();
		assertEquals("Marko Petrovic asks for a drink", text(v, R.id.txtZahtevMsg));
		assertEquals("I'll be there soon.", text(v, R.id.txtStaffResponse));
	}
}
