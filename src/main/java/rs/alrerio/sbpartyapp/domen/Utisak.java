/*
 * Serializable impression: its author's Korisnik, the text, and a date string stored with a fixed
 * prefix.
 */
package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;

public class Utisak implements Serializable {
	private static final String DATE_PREF="Date: ";
	private Korisnik korisnik;
	private String tekstUtiska;
	private String datum;
	public Utisak() {
		super();
	}
	
	

	public Utisak(Korisnik korisnik, String tekstUtiska, String datum) {
		super();
		this.korisnik = korisnik;
		this.tekstUtiska = tekstUtiska;
		this.datum = DATE_PREF+datum;
	}



	public Korisnik getKorisnik() {
		return korisnik;
	}

	public void setKorisnik(Korisnik korisnik) {
		this.korisnik = korisnik;
	}

	public String getTekstUtiska() {
		return tekstUtiska;
	}

	public void setTekstUtiska(String tekstUtiska) {
		this.tekstUtiska = tekstUtiska;
	}

	public String getDatum() {
		return datum;
	}

	/**
	 * The prefix is added on every set, so passing back the value read from getDatum gives it
	 * twice; a null argument is stored as "Date: null".
	 */
	public void setDatum(String datum) {
		this.datum = DATE_PREF+datum;
	}
	
	
}
