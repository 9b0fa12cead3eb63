package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;

/**
 * A request between two users. email is the other side (receiver, or the staff member answering),
 * emailSender the one who sends it; the dialogs show a Zahtev by its title.
 */
public class Zahtev implements Serializable {
	private int request_id, eventId, state, eventType;
	private String title, email, emailSender, emailDrink, token, message;
	private String receiver_name, event, stateMsg, datetime_sent, slika;

	public Zahtev() {
		super();
	}

	public Zahtev(int request_id, String title, String email, int eventId,
			String emailSender, String token) {
		super();
		this.request_id = request_id;
		this.title = title;
		this.email = email;
		this.eventId = eventId;
		this.emailSender = emailSender;
		this.token = token;
	}

	public Zahtev(String email, String emailSender, String message, String token) {
		super();
		this.email = email;
		this.emailSender = emailSender;
		this.message = message;
		this.token = token;
	}

	public Zahtev(int request_id, String receiver_name, String event, int state,
			String stateMsg, String datetime_sent, String slika, String email) {
		super();
		this.request_id = request_id;
		this.receiver_name = receiver_name;
		this.event = event;
		this.state = state;
		this.stateMsg = stateMsg;
		this.datetime_sent = datetime_sent;
		this.slika = slika;
		this.email = email;
	}

	public int getRequest_id() {
		return request_id;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public int getState() {
		return state;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailSender() {
		return emailSender;
	}

	public String getEmailDrink() {
		return emailDrink;
	}

	public void setEmailDrink(String emailDrink) {
		this.emailDrink = emailDrink;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public String getEvent() {
		return event;
	}

	public String getStateMsg() {
		return stateMsg;
	}

	public String getDatetime_sent() {
		return datetime_sent;
	}

	public String getSlika() {
		return slika;
	}

	@Override
	public String toString() {
		return title;
	}
}
