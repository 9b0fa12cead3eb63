/*
 * Serializable user record that the async tasks use both ways: as the source of email, token and
 * GCM id for requests, and as the result of UzmiListuPrisutnih, where logsuc carries the outcome
 * and lk and lb carry the parsed clients. Every field is a plain value or reference with a getter
 * and setter; nothing is derived or checked.
 */
package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;
import java.util.ArrayList;

public class Korisnik implements Serializable {
	/**
	 * Unset int fields stay 0, so a 0 in logsuc or status can mean either a real value or no
	 * assignment.
	 */
	private int status,korisnikId,logsuc,tipKorisnika,eventType,requestType,sessionType;
	private String fbAcToken,fbUserId,korisnikGCM,token,email,sifra,imePrezime,telefon,podaci,slika;
	/**
	 * UzmiListuPrisutnih puts type-1 clients in lk and all other types in lb; both stay null on a
	 * Korisnik built any other way.
	 */
	private ArrayList<Korisnik> lk,lb;
	
	public Korisnik() {
		super();
	}

	/**
	 * Leaves token, the fb fields, the type fields and both lists unset; token must be set
	 * separately before the object can supply credentials to the async tasks.
	 */
	public Korisnik(int korisnikId, String korisnikGCM, String email, String sifra,
			String imePrezime, String telefon, String podaci,
			String slika) {
		super();
		this.korisnikId = korisnikId;
		this.korisnikGCM = korisnikGCM;
		this.email = email;
		this.sifra = sifra;
		this.imePrezime = imePrezime;
		this.telefon = telefon;
		this.podaci = podaci;
		this.slika = slika;
	}

	public int getKorisnikId() {
		return korisnikId;
	}

	public void setKorisnikId(int korisnikId) {
		this.korisnikId = korisnikId;
	}

	public String getKorisnikGCM() {
		return korisnikGCM;
	}

	public void setKorisnikGCM(String korisnikGCM) {
		this.korisnikGCM = korisnikGCM;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public String getImePrezime() {
		return imePrezime;
	}

	public void setImePrezime(String imePrezime) {
		this.imePrezime = imePrezime;
	}

	public String getTelefon() {
		return telefon;
	}

	public void setTelefon(String telefon) {
		this.telefon = telefon;
	}

	public String getPodaci() {
		return podaci;
	}

	public void setPodaci(String podaci) {
		this.podaci = podaci;
	}

	public String getSlika() {
		return slika;
	}

	public void setSlika(String slika) {
		this.slika = slika;
	}

	public void setLogsuc(int logsuc) {
		this.logsuc = logsuc;
	}

	public int getLogsuc() {
		return logsuc;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ArrayList<Korisnik> getLk() {
		return lk;
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later additions to that list show
	 * through getLk; setLb works the same way.
	 */
	public void setLk(ArrayList<Korisnik> lk) {
		this.lk = lk;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getRequestType() {
		return requestType;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public ArrayList<Korisnik> getLb() {
		return lb;
	}

	public void setLb(ArrayList<Korisnik> lb) {
		this.lb = lb;
	}

	public int getTipKorisnika() {
		return tipKorisnika;
	}

	public void setTipKorisnika(int tipKorisnika) {
		this.tipKorisnika = tipKorisnika;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getFbUserId() {
		return fbUserId;
	}

	public void setFbUserId(String fbUserId) {
		this.fbUserId = fbUserId;
	}

	public String getFbAcToken() {
		return fbAcToken;
	}

	public void setFbAcToken(String fbAcToken) {
		this.fbAcToken = fbAcToken;
	}

	public int getSessionType() {
		return sessionType;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}


	@Override
	public String toString() {
		return imePrezime;
	}

	
}
