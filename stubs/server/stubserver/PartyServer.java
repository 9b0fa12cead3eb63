/*
 * Stand-in for the party app's backend (the /api/... paths the app calls), which can't be had
 * here. Plain Java on the JDK's com.sun.net.httpserver; org.json builds and reads the JSON. It keeps
 * users, tokens, events, check-ins, requests, messages, guest-book records and GCM ids in memory,
 * seeded from seed.json beside it, and answers {"status": N, "res": {...}} computed from them.
 * Tests can hold one call (held, release) to see that the app does not wait for it on the main thread.
 * Run on its own: see README.md.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyServer {

	public static final File DIR = new File("stubs/server");

	private static final Set<String> OPEN = Set.of("register", "getToken", "facebookRegister", "getTimestamp");

	public final List<JSONObject> users = new ArrayList<>();
	public final List<JSONObject> events = new ArrayList<>();
	public final List<JSONObject> checkins = new ArrayList<>();
	public final List<JSONObject> requests = new ArrayList<>();
	public final List<JSONObject> messages = new ArrayList<>();
	public final List<JSONObject> guestbook = new ArrayList<>();
	public final Map<String, String> tokens = new HashMap<>();
	/** A call of this name waits, with waiting set, until release gives a permit (5 s at most). */
	public volatile String held;
	public volatile boolean waiting;
	public final Semaphore release = new Semaphore(0);
	private final JSONObject responses;
	private final long start = System.currentTimeMillis();
	private HttpServer http;
	private String host;

	public PartyServer() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "seed.json").toPath()), "UTF-8"));
		add(users, seed.getJSONArray("users"));
		add(events, seed.getJSONArray("events"));
		add(guestbook, seed.getJSONArray("guestbook"));
		responses = seed.getJSONObject("responses");
	}

	private static void add(List<JSONObject> list, JSONArray items) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			list.add(items.getJSONObject(i));
		}
	}

	/** Starts on the port (0 for a free one) and returns the address to point the app at. */
	public String start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		String address = new PartyServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Party API stand-in on " + address + " (run the app with -Dsbparty.server=" + address + ")");
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", Files.readAllBytes(new File(DIR, "placeholder.png").toPath()));
				return;
			}
			host = "http://" + ex.getRequestHeaders().getFirst("Host");
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.equals(held)) {
				waiting = true;
				release.tryAcquire(5, TimeUnit.SECONDS);
				waiting = false;
			}
			JSONObject data = data(ex);
			JSONObject caller = user(ex.getRequestHeaders().getFirst("email"));
			String token = ex.getRequestHeaders().getFirst("token");
			JSONObject answer;
			if (!OPEN.contains(name) && (caller == null || token == null || !token.equals(tokens.get(caller.getString("email"))))) {
				answer = answer(403, null);
			} else {
				answer = call(name, data, caller);
			}
			send(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "application/json", answer(500, null).toString().getBytes("UTF-8"));
			} catch (Exception ignored) {
			}
		}
	}

	private static JSONObject data(HttpExchange ex) throws Exception {
		String form = ex.getRequestURI().getRawQuery();
		if ("POST".equals(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			form = body.toString("UTF-8");
		}
		if (form != null) {
			for (String pair : form.split("&")) {
				if (pair.startsWith("data=")) {
					return new JSONObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
				}
			}
		}
		return new JSONObject();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject answer(int status, Object res) throws JSONException {
		JSONObject answer = new JSONObject().put("status", status);
		return res == null ? answer : answer.put("res", res);
	}

	private JSONObject call(String name, JSONObject d, JSONObject me) throws Exception {
		switch (name) {
		case "register":
			if (user(d.optString("email")) != null) {
				return answer(409, null);
			}
			users.add(new JSONObject().put("email", d.getString("email")).put("name", d.getString("name"))
					.put("password", d.getString("password")).put("gcm_regid", d.optString("gcm_regid"))
					.put("type", 1).put("phone", "").put("client_data", ""));
			return answer(201, null);
		case "getToken": {
			JSONObject u = null;
			if (d.optString("facebook_id").length() != 0) {
				if (d.optString("access_token").length() != 0) {
					u = find(users, "facebook_id", d.getString("facebook_id"));
				}
			} else {
				u = user(d.optString("email"));
				if (u != null && !u.optString("password").equals(d.optString("password"))) {
					u = null;
				}
			}
			if (u == null) {
				return answer(401, null);
			}
			return answer(200, new JSONObject().put("email", u.getString("email")).put("token", issue(u)));
		}
		case "facebookRegister": {
			JSONObject u = find(users, "facebook_id", d.getString("facebook_id"));
			if (u == null) {
				u = user(d.optString("email"));
			}
			if (u == null) {
				u = new JSONObject().put("email", d.getString("email")).put("name", d.getString("name"))
						.put("password", "").put("type", 1).put("phone", "").put("client_data", "");
				users.add(u);
			}
			u.put("facebook_id", d.getString("facebook_id"));
			return answer(201, new JSONObject().put("token", issue(u)));
		}
		case "getTimestamp":
			return answer(200, new JSONObject().put("serverTimestamp", String.valueOf(System.currentTimeMillis() / 1000)));
		case "updateGcmID":
			me.put("gcm_regid", d.getString("gcm_regid"));
			return answer(200, null);
		case "getEvents": {
			JSONArray list = new JSONArray();
			for (JSONObject e : events) {
				long from = start + e.getLong("starts_in_hours") * 3600000L;
				long to = from + e.getLong("duration_hours") * 3600000L;
				String image = image();
				list.put(new JSONObject().put("event_id", e.getInt("event_id")).put("name", e.getString("name"))
						.put("description", e.getString("description")).put("type", e.getString("type"))
						.put("date_start", format("yyyy-MM-dd", from)).put("time_start", format("HH:mm", from))
						.put("date_end", format("yyyy-MM-dd", to)).put("time_end", format("HH:mm", to))
						.put("lat", e.getString("lat")).put("lon", e.getString("lon"))
						.put("image_thumbnail", image).put("image_full", image).put("image_normal", image)
						.put("image_hero_full", image).put("is_happening", happening(e) ? 1 : 0)
						.put("client_checked_in", checkedIn(e.getInt("event_id"), me) ? 1 : 0));
			}
			return answer(200, new JSONObject().put("future_events", list));
		}
		case "checkIn": {
			JSONObject e = find(events, "event_id", d.getInt("event_id"));
			if (e == null || !happening(e)) {
				return answer(401, null);
			}
			if (!checkedIn(e.getInt("event_id"), me)) {
				checkins.add(new JSONObject().put("event_id", e.getInt("event_id")).put("email", me.getString("email")));
			}
			return answer(201, null);
		}
		case "getPresences": {
			JSONObject e = find(events, "event_id", d.getInt("event_id"));
			if (e == null) {
				return answer(404, null);
			}
			Set<String> present = new LinkedHashSet<>();
			for (JSONObject c : checkins) {
				if (c.getInt("event_id") == e.getInt("event_id")) {
					present.add(c.getString("email"));
				}
			}
			JSONArray staff = e.getJSONArray("staff");
			for (int i = 0; i < staff.length(); i++) {
				present.add(staff.getString(i));
			}
			present.remove(me.getString("email"));
			JSONArray list = new JSONArray();
			for (String email : present) {
				JSONObject u = user(email);
				JSONObject r = between(me, u, e.getInt("event_id"));
				list.put(new JSONObject().put("client_id", users.indexOf(u) + 1).put("name", u.getString("name"))
						.put("email", email).put("client_data", u.optString("client_data")).put("type", u.getInt("type"))
						.put("image_thumbnail", image()).put("request_type", r == null ? -1 : r.getInt("request_type"))
						.put("state", r == null ? -1 : r.getInt("state")));
			}
			return answer(200, new JSONObject().put("event_type", e.getInt("event_type")).put("present_clients", list));
		}
		case "makeRequest": {
			String to = d.getString("client_receiver_email");
			int event = d.getInt("event_id");
			for (JSONObject r : requests) {
				if (r.getString("sender").equals(me.getString("email")) && r.getString("receiver").equals(to) && r.getInt("event_id") == event) {
					return answer(403, null);
				}
			}
			requests.add(new JSONObject().put("request_id", requests.size() + 1).put("sender", me.getString("email"))
					.put("receiver", to).put("event_id", event).put("request_type", d.getInt("request_type"))
					.put("state", 0).put("datetime_sent", format("yyyy-MM-dd HH:mm", System.currentTimeMillis())));
			return answer(201, null);
		}
		case "sendMessageToGuest":
			return message(me, d.getString("guest_receiver_email"), d, d.getString("message"));
		case "sendMessageToStaff":
			return message(me, d.getString("staff_receiver_email"), d, d.getString("message"));
		case "staffRespondToRequest":
		case "guestResponseToMessage":
			return message(me, d.getString("client_sender_email"), d, d.getString("message"));
		case "makeDrinkRequest":
			return message(me, d.getString("staff_receiver_email"), d, "Drink request");
		case "makeTableReservationRequest":
			return message(me, d.getString("staff_receiver_email"), d, "Table reservation for " + d.getString("num_of_guests") + " persons");
		case "sendDrinkRequest": {
			JSONObject guest = user(d.getString("client_receiver_email"));
			String what = d.getInt("client_interaction_type") == 1 ? "Send a drink to " : "Introduce me to ";
			return message(me, d.getString("staff_receiver_email"), d, what + (guest == null ? d.getString("client_receiver_email") : guest.getString("name")));
		}
		case "getConnections": {
			JSONArray sent = new JSONArray(), received = new JSONArray();
			for (JSONObject r : requests) {
				boolean mine = r.getString("sender").equals(me.getString("email"));
				if (mine || r.getString("receiver").equals(me.getString("email"))) {
					JSONObject other = user(r.getString(mine ? "receiver" : "sender"));
					JSONObject e = find(events, "event_id", r.getInt("event_id"));
					(mine ? sent : received).put(new JSONObject().put("request_id", r.getInt("request_id"))
							.put("receiver_name", other.getString("name")).put("receiver_email", other.getString("email"))
							.put("event", e.getString("name")).put("type", e.getInt("event_type"))
							.put("state", r.getInt("state")).put("state_message", stateMessage(e, r.getInt("state")))
							.put("datetime_sent", r.getString("datetime_sent")).put("image_thumbnail", image()));
				}
			}
			return answer(200, new JSONObject().put("sent_requests", sent).put("recived_requests", received));
		}
		case "getRequestResponses": {
			JSONObject r = find(requests, "request_id", d.getInt("request_id"));
			if (r == null || !r.getString("receiver").equals(me.getString("email"))) {
				return answer(404, null);
			}
			JSONObject sender = user(r.getString("sender"));
			JSONObject e = find(events, "event_id", r.getInt("event_id"));
			return answer(200, new JSONObject().put("event_id", r.getInt("event_id")).put("responses", options(e))
					.put("client_sender", new JSONObject().put("name", sender.getString("name"))
							.put("client_data", sender.optString("client_data")).put("image_normal", image())));
		}
		case "respondToRequest": {
			JSONObject r = find(requests, "request_id", d.getInt("request_id"));
			if (r == null || !r.getString("receiver").equals(me.getString("email"))) {
				return answer(404, null);
			}
			r.put("state", d.getInt("state"));
			return answer(200, null);
		}
		case "getConversations": {
			JSONArray list = new JSONArray();
			Set<String> seen = new LinkedHashSet<>();
			for (JSONObject m : messages) {
				if (m.getString("from").equals(me.getString("email"))) {
					seen.add(m.getString("to"));
				} else if (m.getString("to").equals(me.getString("email"))) {
					seen.add(m.getString("from"));
				}
			}
			for (String email : seen) {
				JSONObject u = user(email);
				list.put(new JSONObject().put("name", u.getString("name")).put("client_id", users.indexOf(u) + 1)
						.put("email", email).put("image_thumbnail", image()));
			}
			return answer(200, new JSONObject().put("conversations", list));
		}
		case "getConversation": {
			String other = d.getString("client_email");
			String mine = me.getString("email");
			JSONArray list = new JSONArray();
			for (JSONObject m : messages) {
				if ((m.getString("from").equals(mine) && m.getString("to").equals(other))
						|| (m.getString("from").equals(other) && m.getString("to").equals(mine))) {
					JSONObject from = user(m.getString("from")), to = user(m.getString("to"));
					list.put(new JSONObject().put("message_id", m.getInt("message_id")).put("message", m.getString("message"))
							.put("client_sender", from.getString("name")).put("client_sender_email", from.getString("email"))
							.put("client_sender_image", image()).put("client_receiver", to.getString("name"))
							.put("client_receiver_email", to.getString("email")).put("client_receiver_image", image()));
				}
			}
			return answer(200, new JSONObject().put("conversation", list));
		}
		case "getClientData":
			return clientData(me);
		case "getOtherClientData": {
			JSONObject u = user(d.getString("client_email"));
			return u == null ? answer(404, null) : clientData(u);
		}
		case "updateClientData":
			me.put("name", d.getString("name")).put("phone", d.getString("phone")).put("client_data", d.getString("client_data"));
			return answer(200, null);
		case "guestbook": {
			JSONArray list = new JSONArray();
			for (JSONObject g : guestbook) {
				if (g.getBoolean("approved")) {
					list.put(new JSONObject().put("client_name", user(g.getString("email")).getString("name"))
							.put("client_image_normal", image()).put("content", g.getString("content"))
							.put("datetime_sent", g.getString("datetime_sent")));
				}
			}
			return answer(200, new JSONObject().put("guestbook_records", list));
		}
		case "makeGuestbookRecord":
			guestbook.add(new JSONObject().put("email", me.getString("email")).put("content", d.getString("content"))
					.put("datetime_sent", format("yyyy-MM-dd HH:mm", System.currentTimeMillis())).put("approved", false));
			return answer(201, null);
		default:
			return answer(404, null);
		}
	}

	private JSONObject user(String email) throws JSONException {
		return email == null ? null : find(users, "email", email);
	}

	private static JSONObject find(List<JSONObject> list, String key, Object value) {
		for (JSONObject o : list) {
			if (String.valueOf(value).equals(o.opt(key) == null ? null : String.valueOf(o.opt(key)))) {
				return o;
			}
		}
		return null;
	}

	private String issue(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(u.getString("email"), token);
		return token;
	}

	private String image() {
		return host + "/img/placeholder.png";
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private boolean happening(JSONObject e) throws JSONException {
		long from = start + e.getLong("starts_in_hours") * 3600000L;
		long now = System.currentTimeMillis();
		return from <= now && now < from + e.getLong("duration_hours") * 3600000L;
	}

	private boolean checkedIn(int event, JSONObject u) throws JSONException {
		for (JSONObject c : checkins) {
			if (c.getInt("event_id") == event && c.getString("email").equals(u.getString("email"))) {
				return true;
			}
		}
		return false;
	}

	/** The request that joins the two users at the event, sent by either. */
	private JSONObject between(JSONObject a, JSONObject b, int event) throws JSONException {
		for (JSONObject r : requests) {
			if (r.getInt("event_id") == event
					&& ((r.getString("sender").equals(a.getString("email")) && r.getString("receiver").equals(b.getString("email")))
					|| (r.getString("sender").equals(b.getString("email")) && r.getString("receiver").equals(a.getString("email"))))) {
				return r;
			}
		}
		return null;
	}

	private JSONArray options(JSONObject e) throws JSONException {
		return responses.getJSONArray(String.valueOf(e.getInt("event_type")));
	}

	private String stateMessage(JSONObject e, int state) throws JSONException {
		JSONObject option = find(toList(options(e)), "id", state);
		return option == null ? responses.getString("pending") : option.getString("response");
	}

	private static List<JSONObject> toList(JSONArray items) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		add(list, items);
		return list;
	}

	private JSONObject message(JSONObject from, String to, JSONObject d, String text) throws JSONException {
		if (user(to) == null) {
			return answer(404, null);
		}
		messages.add(new JSONObject().put("message_id", messages.size() + 1).put("from", from.getString("email"))
				.put("to", to).put("event_id", d.optInt("event_id")).put("message", text));
		return answer(200, null);
	}

	private JSONObject clientData(JSONObject u) throws JSONException {
		return answer(200, new JSONObject().put("client_data", new JSONObject().put("name", u.getString("name"))
				.put("phone", u.optString("phone")).put("client_data", u.optString("client_data"))
				.put("image_normal", image())));
	}
}
