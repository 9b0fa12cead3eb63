package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;

/**
 * One answer that may be given to a received request.
 */
public class Opcija implements Serializable {
	private int id;
	private String response;

	public Opcija(int id, String response) {
		super();
		this.id = id;
		this.response = response;
	}

	public int getId() {
		return id;
	}

	public String getResponse() {
		return response;
	}
}
