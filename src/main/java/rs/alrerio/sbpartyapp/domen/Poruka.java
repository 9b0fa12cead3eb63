package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;

/**
 * One message of a conversation, with its sender and receiver.
 */
public class Poruka implements Serializable {
	private int porukaId;
	private String tekst;
	private Korisnik sender, receiver;

	public Poruka() {
		super();
	}

	public void setPorukaId(int porukaId) {
		this.porukaId = porukaId;
	}

	public String getTekst() {
		return tekst;
	}

	public void setTekst(String tekst) {
		this.tekst = tekst;
	}

	public Korisnik getSender() {
		return sender;
	}

	public void setSender(Korisnik sender) {
		this.sender = sender;
	}

	public Korisnik getReceiver() {
		return receiver;
	}

	public void setReceiver(Korisnik receiver) {
		this.receiver = receiver;
	}
}
