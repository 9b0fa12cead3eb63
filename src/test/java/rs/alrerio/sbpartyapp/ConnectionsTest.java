/*
 * These tests cover connection requests between guests, the messages list and read-only
 * conversations, profile viewing and editing, and the guest book. The request and message helpers
 * add rows straight into the server's collections before a screen is opened. Results are checked
 * both in the list rows and dialogs the screens build and in the server's stored records. They
 * reuse the list, tap and text helpers from EventsTest.
 */
package rs.alrerio.sbpartyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.alrerio.sbpartyapp.EventsTest.list;
import static rs.alrerio.sbpartyapp.EventsTest.tap;
import static rs.alrerio.sbpartyapp.EventsTest.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import rs.alrerio.sbpartyapp.domen.Zahtev;

public class ConnectionsTest extends AppTest {

	void request(String from, String to, int state) throws Exception {
		// Ids follow insertion order, starting at 1, which matches the "rid" extra "1" for the
		// first request. Tests use state 0 for a request still waiting and state 1 for an accepted
		// one.
		server.requests.add(new JSONObject().put("request_id", server.requests.size() + 1).put("sender", from)
				.put("receiver", to).put("event_id", 1).put("request_type", 2).put("state", state)
				.put("datetime_sent", "2026-12-18 21:00"));
	}

	void message(String from, String to, String text) throws Exception {
		// Message ids are numbered the same way as request ids, starting at 1.
		server.messages.add(new JSONObject().put("message_id", server.messages.size() + 1).put("from", from)
				.put("to", to).put("event_id", 1).put("message", text));
	}

	Activity openList(Class<? extends Activity> cls) throws Exception {
		Activity a = open(cls, null);
		// A list either gets an adapter or shows one of its empty texts. If neither happens, the
		// helper returns after about five seconds and the caller's asserts fail.
		waitUntil(() -> list(a).getAdapter() != null || hasShownEmptyText(a));
		// Drops intents started while loading, so a later nextStarted returns only the one caused
		// by a tap.
		clearStarted();
		return a;
	}

	static boolean hasShownEmptyText(Activity a) {
		// ListaPorukaAct also shows its empty text in R.id.noSent, so this check covers the
		// messages list as well.
		for (int id : new int[] { R.id.noSent, R.id.noReceived, R.id.noReview }) {
			View v = a.findViewById(id);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void receivedRequestIsAnsweredAndTheSenderSeesTheNewState() throws Exception {
		request(MARKO, JELENA, 0);
		login(JELENA, "jelena123");
		ListView received = list(openList(ListaPrimljenihZahtevaAct.class));
		// The row is built straight from the adapter, which fills it in exactly as the list would.
		View row = received.getAdapter().getView(0, null, received);
		assertEquals("Marko Petrovic", text(row, R.id.zKorisnik));
		assertEquals("River Night", text(row, R.id.zNazivDogadjaja));
		assertEquals("Waiting for answer", text(row, R.id.zStatus));
		tap(received, 0);
		Intent answer = nextStarted();
		assertEquals("1", answer.getStringExtra("rid"));

		// The screen must open while the getTimestamp call is held, and its answer options are
		// added later.
		ZahtevAct z = whileHeld("getTimestamp", () -> open(ZahtevAct.class, answer));
		LinearLayout options = (LinearLayout) z.findViewById(R.id.llZahtev);
		// Buttons 1 and 2 are Accept and Decline, created in code inside llZahtev.
		waitUntil(() -> options.findViewById(1) != null);
		assertEquals("Marko Petrovic", text(options, R.id.ppIme));
		assertEquals("Loves house music.", text(options, R.id.ppPodaci));
		assertEquals("Accept", text(options, 1));
		assertEquals("Decline", text(options, 2));
		clearStarted();
		options.findViewById(1).performClick();
		// Accept changes the server record to state 1, and afterwards the attendees screen opens
		// for event 1 in mode "2".
		waitUntil(() -> server.requests.get(0).optInt("state") == 1);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent attendees = nextStarted();
		assertEquals(PrisutniAct.class.getName(), attendees.getComponent().getClassName());
		assertEquals("2", attendees.getStringExtra("et"));
		assertEquals("1", attendees.getStringExtra("did"));

		// Once the request is accepted, tapping the same row opens the sender's profile instead of
		// the answer screen.
		tap(list(openList(ListaPrimljenihZahtevaAct.class)), 0);
		assertEquals(PregledProfilaAct.class.getName(), nextStarted().getComponent().getClassName());

		login(MARKO, "marko123");
		ListView sent = list(openList(ListaPoslatihZahtevaAct.class));
		// The sender's list reports the accepted state as "Accept".
		assertEquals("Accept", text(sent.getAdapter().getView(0, null, sent), R.id.zStatus));
		tap(sent, 0);
		Intent profile = nextStarted();
		assertEquals(PregledProfilaAct.class.getName(), profile.getComponent().getClassName());
		assertEquals(JELENA, ((Zahtev) profile.getSerializableExtra("zahtev")).getEmail());
	}

	@Test
	public void emptyRequestListsShowTheirTexts() throws Exception {
		login(MARKO, "marko123");
		// No requests are seeded, so both lists show their empty texts.
		assertEquals(View.VISIBLE, openList(ListaPrimljenihZahtevaAct.class).findViewById(R.id.noReceived).getVisibility());
		assertEquals(View.VISIBLE, openList(ListaPoslatihZahtevaAct.class).findViewById(R.id.noSent).getVisibility());
	}

	@Test
	public void profileShowsTheNameAtOnceAndTheRestFromTheServer() throws Exception {
		login(MARKO, "marko123");
		Zahtev z = new Zahtev();
		z.setEmail(JELENA);
		z.setReceiver_name("Jelena Jovanovic");
		Activity a = open(PregledProfilaAct.class, new Intent(app, PregledProfilaAct.class).putExtra("zahtev", z));
		// The name comes from the Zahtev extra and shows at once, while ppPodaci stays empty until
		// the server replies.
		assertEquals("Jelena Jovanovic", text(a.getWindow().getDecorView(), R.id.ppIme));
		waitUntil(() -> text(a.getWindow().getDecorView(), R.id.ppPodaci).length() > 0);
		assertEquals(JELENA, text(a.getWindow().getDecorView(), R.id.ppEmail));
		assertEquals("Here for the DJ.", text(a.getWindow().getDecorView(), R.id.ppPodaci));
	}

	@Test
	public void messagesListOpensTheConversationReadOnly() throws Exception {
		message(MARKO, JELENA, "Hi Jelena");
		message(JELENA, MARKO, "Hi Marko");
		message(NIKOLA, JELENA, "Your drink is coming");
		login(MARKO, "marko123");
		ListView people = list(openList(ListaPorukaAct.class));
		// The NIKOLA to JELENA message does not involve the logged-in user and is left out, and
		// both messages between MARKO and JELENA fold into one row, so the count is 1.
		assertEquals(1, people.getAdapter().getCount());
		assertEquals("Jelena Jovanovic", text(people.getAdapter().getView(0, null, people), R.id.zpKorisnik));
		tap(people, 0);
		Intent conversation = nextStarted();
		assertEquals("listaPorukaAct", conversation.getStringExtra("act"));

		KonverzacijaAct k = open(KonverzacijaAct.class, conversation);
		ListView lv = list(k);
		waitUntil(() -> lv.getAdapter() != null);
		// When the "act" extra is "listaPorukaAct", the reply footer is hidden.
		assertEquals(View.GONE, k.findViewById(R.id.konvFooter).getVisibility());
		assertEquals("Jelena Jovanovic", text(k.getWindow().getDecorView(), R.id.txtImeKonv));
		// The user's own message uses the tvKRMessage row and the reply uses tvKLMessage.
		assertEquals("Hi Jelena", text(lv.getAdapter().getView(0, null, lv), R.id.tvKRMessage));
		assertEquals("Hi Marko", text(lv.getAdapter().getView(1, null, lv), R.id.tvKLMessage));
	}

	@Test
	public void noMessagesShowsItsText() throws Exception {
		login(MARKO, "marko123");
		Activity a = open(ListaPorukaAct.class, null);
		TextView none = (TextView) a.findViewById(R.id.noSent);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("There are no messages.", none.getText().toString());
	}

	@Test
	public void guestBookListsApprovedRecordsAndTakesANewOne() throws Exception {
		login(JELENA, "jelena123");
		Activity a = openList(ListaUtisakaAct.class);
		ListView lv = list(a);
		// Two records are listed. After one more is submitted the server holds three, yet the list
		// below still shows two, so new records are not listed at once.
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Marko Petrovic", text(first, R.id.txtUtisakAutor));
		assertEquals("Best night of the summer!", text(first, R.id.txtUtisakTekst));
		assertEquals("Date: 2026-07-12 23:40", text(first, R.id.txtUtisakDatum));
		shadowOf(a).clickMenuItem(R.id.meniUtisci);
		assertEquals(UnosUtiskaAct.class.getName(), nextStarted().getComponent().getClassName());

		Activity write = open(UnosUtiskaAct.class, null);
		write.findViewById(R.id.btnPosaljiUtisak).performClick();
		// An empty text is refused with a toast before any server call.
		assertEquals("You have to enter message", ShadowToast.getTextOfLatestToast());
		((TextView) write.findViewById(R.id.etTekstUtiska)).setText("Lovely evening");
		// The click must return while makeGuestbookRecord is held.
		whileHeld("makeGuestbookRecord", () -> write.findViewById(R.id.btnPosaljiUtisak).performClick());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals("Your message has been sent successfully, it needs to be approved by an administrator",
				ShadowToast.getTextOfLatestToast());
		assertEquals(ListaUtisakaAct.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(3, server.guestbook.size());
		assertEquals(2, list(openList(ListaUtisakaAct.class)).getAdapter().getCount());
	}

	@Test
	public void guestBookRecordsSentWhileTheListLoadsKeepTheirTexts() throws Exception {
		login(JELENA, "jelena123");
		// Both records are sent while the guestbook load is held.
		whileHeld("guestbook", () -> {
			open(ListaUtisakaAct.class, null);
			Activity write = open(UnosUtiskaAct.class, null);
			for (String t : new String[] { "Great music", "Friendly staff" }) {
				((TextView) write.findViewById(R.id.etTekstUtiska)).setText(t);
				write.findViewById(R.id.btnPosaljiUtisak).performClick();
			}
			return null;
		});
		// The two seeded records come first, so the new ones must land at indices 2 and 3 with
		// their own texts, in the order sent.
		waitUntil(() -> server.guestbook.size() == 4);
		assertEquals("Great music", server.guestbook.get(2).getString("content"));
		assertEquals("Friendly staff", server.guestbook.get(3).getString("content"));
	}

	@Test
	public void editedProfileIsWhatOthersSee() throws Exception {
		login(MARKO, "marko123");
		Activity a = open(IzmenaProfilaAct.class, null);
		TextView name = (TextView) a.findViewById(R.id.ipIme);
		// The form fills only after the profile arrives from the server.
		waitUntil(() -> name.getText().length() > 0);
		assertEquals("Marko Petrovic", name.getText().toString());
		assertEquals("+381 60 111 222", text(a.getWindow().getDecorView(), R.id.ipTelefon));
		assertEquals("Loves house music.", text(a.getWindow().getDecorView(), R.id.ipPodaci));
		((TextView) a.findViewById(R.id.ipTelefon)).setText("+381 64 999 000");
		((TextView) a.findViewById(R.id.ipPodaci)).setText("Loves jazz now.");
		whileHeld("updateClientData", () -> a.findViewById(R.id.btnSacuvaj).performClick());
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your profile has been saved", ShadowToast.getTextOfLatestToast());
		// Index 0 of server.users is MARKO's record, which must now hold the edited phone.
		assertEquals("+381 64 999 000", server.users.get(0).getString("phone"));

		login(JELENA, "jelena123");
		Zahtev z = new Zahtev();
		z.setEmail(MARKO);
		// Another user viewing MARKO's profile must see the edited text, which shows the edit was
		// saved on the server.
		Activity profile = open(PregledProfilaAct.class, new Intent(app, PregledProfilaAct.class).putExtra("zahtev", z));
		waitUntil(() -> text(profile.getWindow().getDecorView(), R.id.ppPodaci).length() > 0);
		assertEquals("Loves jazz now.", text(profile.getWindow().getDecorView(), R.id.ppPodaci));
	}
}
