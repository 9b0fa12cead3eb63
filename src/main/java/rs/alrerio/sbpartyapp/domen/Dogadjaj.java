/*
 * Serializable value object for one event: name, description, coordinates, four image strings,
 * start and end as separate date and time strings, and the int fields sada and cci. It has only
 * two constructors and accessors; nothing is validated or converted, so strings such as dates are
 * kept exactly as given.
 */
package rs.alrerio.sbpartyapp.domen;

import java.io.Serializable;

public class Dogadjaj implements Serializable {
	private int dogadjajID;
	private int cci;
	private String naziv;
	private String opis;
	/**
	 * Stored as plain doubles with no range check.
	 */
	private double latitude;
	private double longitude;
	private String thumbImg;
	private String normalImg;
	private String fullImg;
	private String heroImg;
	private String datumOd;
	private String vremeOd;
	private String datumDo;
	private String vremeDo;
	private int sada;
	private String tip;
	public Dogadjaj() {
		super();
	}
	/**
	 * Parameter order differs from field order: the image parameter named slika fills normalImg,
	 * and cci comes last after tip. heroImg is not a parameter and stays null until setHeroImg is
	 * called.
	 */
	public Dogadjaj(int dogadjajID, String naziv, String opis, double latitude,
			double longitude, String thumbImg, String slika, String fullImg,
			String datumOd, String vremeOd, String datumDo, String vremeDo, int sada, String tip, int cci) {
		super();
		this.dogadjajID = dogadjajID;
		this.naziv = naziv;
		this.opis = opis;
		this.latitude = latitude;
		this.longitude = longitude;
		this.thumbImg = thumbImg;
		this.normalImg = slika;
		this.fullImg = fullImg;
		this.datumOd = datumOd;
		this.vremeOd = vremeOd;
		this.datumDo = datumDo;
		this.vremeDo = vremeDo;
		this.sada = sada;
		this.tip = tip;
		this.cci = cci;
	}
	public int getDogadjajID() {
		return dogadjajID;
	}
	public void setDogadjajID(int dogadjajID) {
		this.dogadjajID = dogadjajID;
	}
	public String getNaziv() {
		return naziv;
	}
	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
	public String getOpis() {
		return opis;
	}
	public void setOpis(String opis) {
		this.opis = opis;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public String getThumbImg() {
		return thumbImg;
	}
	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}
	/**
	 * getSlika/setSlika and getNormalImg/setNormalImg read and write the same normalImg field, so
	 * a change made through either pair is seen by the other.
	 */
	public String getSlika() {
		return normalImg;
	}
	public void setSlika(String slika) {
		this.normalImg = slika;
	}
	public String getDatumOd() {
		return datumOd;
	}
	public void setDatumOd(String datumOd) {
		this.datumOd = datumOd;
	}
	public String getVremeOd() {
		return vremeOd;
	}
	public void setVremeOd(String vremeOd) {
		this.vremeOd = vremeOd;
	}
	public String getDatumDo() {
		return datumDo;
	}
	public void setDatumDo(String datumDo) {
		this.datumDo = datumDo;
	}
	public String getVremeDo() {
		return vremeDo;
	}
	public void setVremeDo(String vremeDo) {
		this.vremeDo = vremeDo;
	}
	public int getSada() {
		return sada;
	}
	public void setSada(int sada) {
		this.sada = sada;
	}
	@Override
	public String toString() {
		return naziv;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getFullImg() {
		return fullImg;
	}
	public void setFullImg(String fullImg) {
		this.fullImg = fullImg;
	}
	public String getNormalImg() {
		return normalImg;
	}
	public void setNormalImg(String normalImg) {
		this.normalImg = normalImg;
	}
	public int getCci() {
		return cci;
	}
	public void setCci(int cci) {
		this.cci = cci;
	}
	public String getHeroImg() {
		return heroImg;
	}
	public void setHeroImg(String heroImg) {
		this.heroImg = heroImg;
	}

}
