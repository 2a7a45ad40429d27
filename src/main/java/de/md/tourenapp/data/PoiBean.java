/*
 * Mutable holder for one point of interest. It keeps a title, number, distance, description and
 * address parts as strings, contact strings, latitude and longitude as boxed Doubles, an array of
 * image names and a details flag. The constructor sets all fifteen fields, and setters replace
 * single values later. toString yields the title.
 */
package de.md.tourenapp.data;

public class PoiBean {

	private String poiTitel;
	private String poiNumber;
	/**
	 * Kept as a string, so sorting or comparing points by distance requires the caller to parse it
	 * first.
	 */
	private String poiDistance;
	private String poiDescription;
	private String poiStreet;
	private String poiNumberHouse;
	private String poiLocation;
	private String poiPhone;
	private String poiFax;
	private String poiEmail;
	private String poiWeb;
	/**
	 * Boxed Double, so a point may have no coordinates; unboxing a null latitude or longitude into
	 * a double throws NullPointerException.
	 */
	private Double poiLat;
	private Double poiLon;
	/**
	 * The array reference is stored and returned as is, so element changes made through any holder
	 * are seen by all.
	 */
	private String[] poiImageNames;
	
	/**
	 * This initial false is always overwritten, because the constructor assigns the flag.
	 */
	private boolean gotPoiDetailsOnlineNews = false;
	
	
	/**
	 * Parameter order differs from field order: poiDistance comes after poiWeb, just before the
	 * coordinates, so positional calls must follow this parameter list.
	 */
	public PoiBean(String poiTitel, String poiNumber, String poiDescription, String poiStreet, String poiNumberHouse,
			String poiLocation, String poiPhone, String poiFax, String poiEmail, String poiWeb, String poiDistance,
			Double poiLat, Double poiLon, boolean gotPoiDetailsOnlineNews, String[] poiImageNames) {
		this.poiTitel = poiTitel;
		this.poiNumber = poiNumber;
		this.poiDistance = poiDistance;
		this.poiDescription = poiDescription;
		this.poiStreet = poiStreet;
		this.poiNumberHouse = poiNumberHouse;
		this.poiLocation = poiLocation;
		this.poiPhone = poiPhone;
		this.poiFax = poiFax;
		this.poiEmail = poiEmail;
		this.poiWeb = poiWeb;
		this.poiLat = poiLat;
		this.poiLon = poiLon;
		this.gotPoiDetailsOnlineNews = gotPoiDetailsOnlineNews;
		this.poiImageNames = poiImageNames;
	}
	
	/**
	 * The accessor names are singular, but they read and write the whole image-name array.
	 */
	public  String[] getPoiImageName() {
		return poiImageNames;
	}
	
	public void setPoiImageName( String[] poiImageName ) {
		this.poiImageNames = poiImageName;
	}
	
	public String getPoiTitel() {
		return poiTitel;
	}
	public void setPoiTitel(String poiTitel) {
		this.poiTitel = poiTitel;
	}
	public String getPoiNumber() {
		return poiNumber;
	}
	public void setPoiNumber(String poiNumber) {
		this.poiNumber = poiNumber;
	}
	public String getPoiDescription() {
		return poiDescription;
	}
	public void setPoiDescription(String poiDescription) {
		this.poiDescription = poiDescription;
	}
	public String getPoiStreet() {
		return poiStreet;
	}
	public void setPoiStreet(String poiStreet) {
		this.poiStreet = poiStreet;
	}
	public String getPoiNumberHouse() {
		return poiNumberHouse;
	}
	public void setPoiNumberHouse(String poiNumberHouse) {
		this.poiNumberHouse = poiNumberHouse;
	}
	public String getPoiLocation() {
		return poiLocation;
	}
	public void setPoiLocation(String poiLocation) {
		this.poiLocation = poiLocation;
	}
	public String getPoiPhone() {
		return poiPhone;
	}
	public void setPoiPhone(String poiPhone) {
		this.poiPhone = poiPhone;
	}
	public String getPoiFax() {
		return poiFax;
	}
	public void setPoiFax(String poiFax) {
		this.poiFax = poiFax;
	}
	public String getPoiWeb() {
		return poiWeb;
	}
	public void setPoiWeb(String poiWeb) {
		this.poiWeb = poiWeb;
	}
	public String getPoiDistance() {
		return poiDistance;
	}
	public void setPoiDistance(String poiDistance) {
		this.poiDistance = poiDistance;
	}
	public String getPoiEmail() {
		return poiEmail;
	}
	public void setPoiEmail(String poiEmail) {
		this.poiEmail = poiEmail;
	}
	public Double getPoiLat() {
		return poiLat;
	}
	public void setPoiLat(Double poiLat) {
		this.poiLat = poiLat;
	}
	public Double getPoiLon() {
		return poiLon;
	}
	public void setPoiLon(Double poiLon) {
		this.poiLon = poiLon;
	}
	/**
	 * isGotDetails and setGotDetails read and write gotPoiDetailsOnlineNews.
	 */
	public boolean isGotDetails() {
		return gotPoiDetailsOnlineNews;
	}
	
	public void setGotDetails(boolean gotDetails) {
		this.gotPoiDetailsOnlineNews = gotDetails;
	}
	
	public String toString() {
		return this.poiTitel;
	}

}
