package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;

/**
 * A user's check-in at an event; also the key for the attendee list of that event.
 */
public class Checkin implements Serializable {
	private double lat, lon;
	private String email, token;
	private int eventid;

	public Checkin() {
		super();
	}

	public Checkin(double lat, double lon, String email, int eventid, String token) {
		super();
		this.lat = lat;
		this.lon = lon;
		this.email = email;
		this.eventid = eventid;
		this.token = token;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEventid() {
		return eventid;
	}

	public void setEventid(int eventid) {
		this.eventid = eventid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
