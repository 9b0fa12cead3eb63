/*
 * These tests cover the events list, event details and check-in, and the attendees screen with its
 * guests and staff tabs. On that screen, choosing an item in a person's dialog sends a request,
 * opens a profile or conversation, or sends a staff message. Check-ins and requests are added to
 * the server's collections directly, and the helpers for opening lists, tapping rows and reading
 * texts are static so ConnectionsTest can reuse them. Each test drives a screen, waits for
 * background work through waitUntil, and then checks started intents, toasts, list contents and
 * the server's requests, messages and checkins. whileHeld checks that the screen stays responsive
 * while the named server call waits.
 */
package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.alrerio.sbpartyapp.domen.Dogadjaj;
import rs.alrerio.sbpartyapp.domen.Korisnik;
import rs.alrerio.sbpartyapp.domen.Poruka;
import rs.alrerio.sbpartyapp.domen.Zahtev;
import rs.alrerio.sbpartyapp.lib.SessionManager;

public class EventsTest extends AppTest {

	/**
	 * The id is android.R.id.list, the id the list screens here use for their ListView.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	static void tap(ListView lv, int position) {
		// Passes a freshly built row view for the position and an id of 0, which is enough to fire
		// the list's item click listener.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	static String text(View root, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has the id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	void checkIn(String email, int event) throws Exception {
		// Each check-in row holds only event_id and email.
		server.checkins.add(new JSONObject().put("event_id", event).put("email", email));
	}

	/** Opens the events list and taps the event at the position; returns the screen it opened. */
	Intent tapEvent(int position) throws Exception {
		// A fresh screen is opened on every call, so the events are reloaded from the server.
		Activity a = open(ListaDogadjajaAct.class, null);
		waitUntil(() -> list(a).getAdapter() != null);
		// Drops intents started while loading, so the returned intent is the one caused by the
		// tap, or null if none was started.
		clearStarted();
		tap(list(a), position);
		return nextStarted();
	}

	@Test
	public void eventsListShowsEventsAndOpensDetailsOrAttendees() throws Exception {
		login(MARKO, "marko123");
		Activity a = open(ListaDogadjajaAct.class, null);
		waitUntil(() -> list(a).getAdapter() != null);
		ListView lv = list(a);
		assertEquals(2, lv.getAdapter().getCount());
		View now = lv.getAdapter().getView(0, null, lv), later = lv.getAdapter().getView(1, null, lv);
		assertEquals("River Night", text(now, R.id.txtEventTitle));
		// The event at position 0 has its title in braun_gold and the one at position 1 in white.
		// Later tests treat position 0 as the event now happening and position 1 as one with
		// getSada() 0.
		assertEquals(a.getResources().getColor(R.color.braun_gold), ((TextView) now.findViewById(R.id.txtEventTitle)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.white), ((TextView) later.findViewById(R.id.txtEventTitle)).getCurrentTextColor());

		Intent details = tapEvent(0);
		// With no check-in recorded, tapping the event opens its details, carrying the Dogadjaj as
		// a serializable extra.
		assertEquals(DogadjajAct.class.getName(), details.getComponent().getClassName());
		assertEquals(1, ((Dogadjaj) details.getSerializableExtra("dogadjaj")).getDogadjajID());

		checkIn(MARKO, 1);
		Activity again = open(ListaDogadjajaAct.class, null);
		waitUntil(() -> list(again).getAdapter() != null);
		clearStarted();
		// Once MARKO has checked in, the tap fetches the presences first, and the main thread must
		// not wait for that call.
		whileHeld("getPresences", () -> {
			tap(list(again), 0);
			return null;
		});
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent attendees = nextStarted();
		assertEquals(PrisutniAct.class.getName(), attendees.getComponent().getClassName());
		assertEquals("1", attendees.getStringExtra("did"));
		assertEquals("1", attendees.getStringExtra("et"));
		// The extras carry "did" "1" for the event id, mode "et" "1", and a Korisnik whose getLb()
		// list holds two entries.
		assertEquals(2, ((Korisnik) attendees.getSerializableExtra("listap")).getLb().size());
	}

	@Test
	public void noEventsShowsTheEmptyText() throws Exception {
		// With the events collection empty, the list shows noEvents instead.
		server.events.clear();
		login(MARKO, "marko123");
		Activity a = open(ListaDogadjajaAct.class, null);
		waitUntil(() -> a.findViewById(R.id.noEvents).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.noEvents).getVisibility());
	}

	@Test
	public void checkInAtTheHappeningEventOpensAttendees() throws Exception {
		login(MARKO, "marko123");
		// The event's Dogadjaj is taken from the intent the list tap produces, so the details
		// screen receives the same object the app would pass.
		Dogadjaj d = (Dogadjaj) tapEvent(0).getSerializableExtra("dogadjaj");
		Activity a = open(DogadjajAct.class, new Intent(app, DogadjajAct.class).putExtra("dogadjaj", d));
		assertEquals("River Night", text(a.getWindow().getDecorView(), R.id.dNaziv));
		// The date line is built as getDatumOd() + " - " + getVremeOd().
		assertEquals(d.getDatumOd() + " - " + d.getVremeOd(), text(a.getWindow().getDecorView(), R.id.dDatumVreme));
		assertEquals("Open air party on the river bank.", text(a.getWindow().getDecorView(), R.id.dOpis));
		View checkIn = a.findViewById(R.id.dBtnCheckIn);
		assertEquals(View.VISIBLE, checkIn.getVisibility());

		// The click must return while the checkIn call is held.
		whileHeld("checkIn", () -> checkIn.performClick());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// A successful check-in hides the check-in button, shows the attendees button, adds
		// exactly one server row and opens PrisutniAct.
		assertEquals(View.GONE, checkIn.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.dBtnPrikaziPrisutne).getVisibility());
		assertEquals(1, server.checkins.size());
		assertEquals(PrisutniAct.class.getName(), nextStarted().getComponent().getClassName());

		// setCci(1) opens the screen as already checked in, and its attendees button must lead to
		// PrisutniAct.
		d.setCci(1);
		Activity again = open(DogadjajAct.class, new Intent(app, DogadjajAct.class).putExtra("dogadjaj", d));
		again.findViewById(R.id.dBtnPrikaziPrisutne).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(PrisutniAct.class.getName(), nextStarted().getComponent().getClassName());

		// With the stored session cleared, the check-in button sends the user to LoginActivity and
		// no second check-in reaches the server.
		new SessionManager(app).clearStoredData();
		d.setCci(0);
		open(DogadjajAct.class, new Intent(app, DogadjajAct.class).putExtra("dogadjaj", d)).findViewById(R.id.dBtnCheckIn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(1, server.checkins.size());
	}

	@Test
	public void checkInWhereTheEventIsNotHappeningShowsTheLocationToast() throws Exception {
		login(MARKO, "marko123");
		Dogadjaj d = (Dogadjaj) tapEvent(1).getSerializableExtra("dogadjaj");
		assertEquals(0, d.getSada());
		// The flag is forced to 1, yet the check-in is still refused with the location toast and
		// no check-in row is added.
		d.setSada(1);
		Activity a = open(DogadjajAct.class, new Intent(app, DogadjajAct.class).putExtra("dogadjaj", d));
		assertEquals("You are not on the precise location of this event.", toastAfter(() -> a.findViewById(R.id.dBtnCheckIn).performClick()));
		assertTrue(server.checkins.isEmpty());
	}

	/** PrisutniAct as ZahtevAct opens it (et "2"): it loads the attendees itself. */
	PrisutniAct attendees() throws Exception {
		// Mode "2" with event id "1" makes the screen load the attendees itself.
		return attendees(open(PrisutniAct.class, new Intent(app, PrisutniAct.class).putExtra("et", "2").putExtra("did", "1")));
	}

	/** Waits until the attendees arrive and both pages stand. */
	PrisutniAct attendees(PrisutniAct a) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The pager gains its two pages only after the attendees arrive.
		waitUntil(() -> pager.getChildCount() == 2);
		return a;
	}

	static ListView page(PrisutniAct a, int position) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The child index is treated as the tab index, 0 for guests and 1 for staff.
		return (ListView) pager.getChildAt(position).findViewById(android.R.id.list);
	}

	@Test
	public void attendeesShowGuestsAndStaffTabs() throws Exception {
		checkIn(JELENA, 1);
		checkIn(MARKO, 1);
		login(MARKO, "marko123");
		// The screen must open while getPresences is held.
		PrisutniAct a = attendees(whileHeld("getPresences",
				() -> open(PrisutniAct.class, new Intent(app, PrisutniAct.class).putExtra("et", "2").putExtra("did", "1"))));
		assertEquals(2, a.getSupportActionBar().getTabCount());
		assertEquals("Guests", a.getSupportActionBar().getTabAt(0).getText());
		ListView guests = page(a, 0), staff = page(a, 1);
		// Both MARKO and JELENA checked in, but the guests tab lists only JELENA.
		assertEquals(1, guests.getAdapter().getCount());
		assertEquals("Jelena Jovanovic", ((Korisnik) guests.getAdapter().getItem(0)).getImePrezime());
		assertEquals(2, staff.getAdapter().getCount());
		assertEquals("Nikola the barman", ((Korisnik) staff.getAdapter().getItem(0)).getImePrezime());

		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(1));
		// The tab change reaches the pager only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Taps the attendee and chooses the item of the dialog it offers. */
	static void choose(ListView lv, int attendee, int item) {
		// Resetting makes getLatestAlertDialog return the dialog this tap opens and not an older
		// one.
		ShadowAlertDialog.reset();
		tap(lv, attendee);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	String toastAfter(Runnable action) throws Exception {
		// Reset first so the wait ends only on a toast caused by the action.
		ShadowToast.reset();
		action.run();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void guestSendsARequestOnceThenMessagesAndViewsTheProfile() throws Exception {
		checkIn(JELENA, 1);
		login(MARKO, "marko123");
		ListView guests = page(attendees(), 0);
		// Item 0 sends a request of type 2 to the chosen guest.
		assertEquals("Your request has been successfuly sent", toastAfter(() -> choose(guests, 0, 0)));
		JSONObject request = server.requests.get(0);
		assertEquals(JELENA, request.getString("receiver"));
		assertEquals(2, request.getInt("request_type"));
		// Item 1 used before acceptance refuses with a toast and adds no second request.
		assertEquals("You have already send request to this user", toastAfter(() -> choose(guests, 0, 1)));
		assertEquals(1, server.requests.size());

		// Marking the request accepted on the server changes the dialog on a freshly opened
		// attendees screen, where item 1 opens the profile and item 0 a conversation.
		request.put("state", 1);
		ListView accepted = page(attendees(), 0);
		clearStarted();
		choose(accepted, 0, 1);
		Intent profile = nextStarted();
		assertEquals(PregledProfilaAct.class.getName(), profile.getComponent().getClassName());
		assertEquals("Jelena Jovanovic", ((Zahtev) profile.getSerializableExtra("zahtev")).getReceiver_name());
		choose(accepted, 0, 0);
		Intent conversation = nextStarted();
		// A conversation opened from the attendees screen carries the "act" extra "lpa".
		assertEquals("lpa", conversation.getStringExtra("act"));

		KonverzacijaAct k = whileHeld("getClientData", () -> open(KonverzacijaAct.class, conversation));
		waitUntil(() -> list(k).getAdapter() != null);
		// Opened this way, the reply footer is visible, unlike from the messages list.
		assertEquals(View.VISIBLE, k.findViewById(R.id.konvFooter).getVisibility());
		k.findViewById(R.id.btnPosaljiPoruku).performClick();
		assertEquals("You have to enter message", ShadowToast.getTextOfLatestToast());
		((TextView) k.findViewById(R.id.etTekstPoruke)).setText("Hi Jelena");
		whileHeld("sendMessageToGuest", () -> k.findViewById(R.id.btnPosaljiPoruku).performClick());
		// A sent message appears in the list, the input is cleared, and the server stores it
		// addressed to JELENA.
		waitUntil(() -> list(k).getAdapter().getCount() == 1);
		assertEquals(1, list(k).getAdapter().getCount());
		assertEquals("", text(k.getWindow().getDecorView(), R.id.etTekstPoruke));
		assertEquals(JELENA, server.messages.get(0).getString("to"));
		assertEquals("Hi Jelena", server.messages.get(0).getString("message"));
	}

	@Test
	public void textsSentWhileTheConversationLoadsArriveInTheOrderSent() throws Exception {
		Korisnik me = login(MARKO, "marko123");
		Korisnik jelena = new Korisnik();
		jelena.setEmail(JELENA);
		// as the attendees screen opens a conversation
		Intent conversation = new Intent(app, KonverzacijaAct.class).putExtra("kor", jelena).putExtra("act", "lpa")
				.putExtra("zahtev", new Zahtev(3, "Send message", JELENA, 1, MARKO, me.getToken()));
		String[] texts = { "Meet you at the bar?", "I'm in the red jacket" };
		// Both texts are sent while the conversation's getClientData load is held.
		KonverzacijaAct k = whileHeld("getClientData", () -> {
			KonverzacijaAct a = open(KonverzacijaAct.class, conversation);
			for (String t : texts) {
				((TextView) a.findViewById(R.id.etTekstPoruke)).setText(t);
				a.findViewById(R.id.btnPosaljiPoruku).performClick();
			}
			return a;
		});
		// They must reach the server and the list in the order they were sent.
		waitUntil(() -> list(k).getAdapter() != null && list(k).getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			assertEquals(texts[i], server.messages.get(i).getString("message"));
			assertEquals(texts[i], ((Poruka) list(k).getAdapter().getItem(i)).getTekst());
		}
	}

	@Test
	public void leavingTheAttendeesWhileARequestGoesOut() throws Exception {
		checkIn(JELENA, 1);
		checkIn(MARKO, 1);
		login(MARKO, "marko123");
		// The controller is kept so the screen can be paused, stopped and destroyed while
		// makeRequest is still held.
		ActivityController<PrisutniAct> c = Robolectric.buildActivity(PrisutniAct.class,
				new Intent(app, PrisutniAct.class).putExtra("et", "2").putExtra("did", "1")).setup();
		ListView guests = page(attendees(c.get()), 0);
		whileHeld("makeRequest", () -> {
			choose(guests, 0, 0);
			return c.pause().stop().destroy();
		});
		// The request still reaches the server after the screen is gone.
		waitUntil(() -> server.requests.size() == 1);
		// The sleep and the looper idle let any reply the destroyed screen posted run before the
		// final assert.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JELENA, server.requests.get(0).getString("receiver"));
	}

	String lastMessage() throws Exception {
		// Reads the newest message as "to: message", and throws if there are no messages.
		JSONObject m = server.messages.get(server.messages.size() - 1);
		return m.getString("to") + ": " + m.getString("message");
	}

	@Test
	public void guestAsksTheStaffForDrinksTablesMessagesAndIntroductions() throws Exception {
		checkIn(MARKO, 1);
		login(MARKO, "marko123");
		// Only MARKO is checked in, so the staff tab's first entry, NIKOLA, is the target and the
		// guests list is empty.
		ListView staff = page(attendees(), 1);
		ShadowToast.reset();
		whileHeld("makeDrinkRequest", () -> {
			choose(staff, 0, 0);
			return null;
		});
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your request has been successfuly sent", ShadowToast.getTextOfLatestToast());
		assertEquals(NIKOLA + ": Drink request", lastMessage());
		// Item 3 with no other guests checked in shows the noGuests text as a toast.
		assertEquals(getString(R.string.noGuests), toastAfter(() -> choose(staff, 0, 3)));

		// Item 1 opens a custom dialog that accepts only a numeric count of persons.
		choose(staff, 0, 1);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.etRequestMsg)).setText("four");
		d.findViewById(R.id.btnPosaljiZahtev).performClick();
		assertEquals("You have to enter number of persons in numeric format.", ShadowToast.getTextOfLatestToast());
		((TextView) d.findViewById(R.id.etRequestMsg)).setText("4");
		d.findViewById(R.id.btnPosaljiZahtev).performClick();
		waitUntil(() -> server.messages.size() == 2);
		assertEquals(NIKOLA + ": Table reservation for 4 persons", lastMessage());

		clearStarted();
		// Item 2 opens a conversation with the staff member, with the "act" extra "lba", and a
		// message sent there goes to NIKOLA.
		choose(staff, 0, 2);
		Intent conversation = nextStarted();
		assertEquals("lba", conversation.getStringExtra("act"));
		KonverzacijaAct k = open(KonverzacijaAct.class, conversation);
		waitUntil(() -> list(k).getAdapter() != null);
		((TextView) k.findViewById(R.id.etTekstPoruke)).setText("A table near the stage?");
		int sent = server.messages.size();
		k.findViewById(R.id.btnPosaljiPoruku).performClick();
		waitUntil(() -> server.messages.size() > sent);
		assertEquals(NIKOLA + ": A table near the stage?", lastMessage());

		checkIn(JELENA, 1);
		ListView staffNow = page(attendees(), 1);
		int before = server.messages.size();
		// Once JELENA has checked in, items 3 and 4 each show a dialog listing guests, and tapping
		// the first guest sends one message per item.
		for (int item = 3; item <= 4; item++) {
			choose(staffNow, 0, item);
			ListView guests = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			tap(guests, 0);
		}
		waitUntil(() -> server.messages.size() == before + 2);
		// The drink message is the one before last, and only its text is checked.
		JSONObject drink = server.messages.get(server.messages.size() - 2);
		assertEquals("Send a drink to Jelena Jovanovic", drink.getString("message"));
		assertEquals(NIKOLA + ": Introduce me to Jelena Jovanovic", lastMessage());
	}

	String getString(int id) {
		// Resolves a string resource through the application context.
		return app.getString(id);
	}
}
