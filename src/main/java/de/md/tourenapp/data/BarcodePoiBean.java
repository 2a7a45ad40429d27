/*
 * Mutable holder for one barcode-linked point entry: text fields such as category, title, language
 * and dates, nested author, coordinates, contact and media objects, a separate BarcodePoi detail
 * object, a favourite flag and a numeric id. Getters return the stored references directly and
 * setters replace them without checks. Any field never set stays null, false or 0.
 */
package de.md.tourenapp.data;

public class BarcodePoiBean {

	private String category;
	private String title;
	private String summary;
	private BarcodePoiAuthor author;
	private BarcodePoiCoordinates coordinates;
	/**
	 * The raw and formatted update dates are two independent strings; setting one neither derives
	 * nor changes the other, so callers must keep them in step. The same holds for creationDate
	 * and creationDateFormatted.
	 */
	private String lastUpdate;
	private String lastUpdateFormatted;
	private String language;
	private BarcodePoiContact contact;
	/**
	 * Holds a single BarcodePoiMedias, whereas BarcodePoi keeps a list of them.
	 */
	private BarcodePoiMedias medias;
	private String creationDate;
	private String creationDateFormatted;
	private String visibility;
	/**
	 * The string barcodePoi and the structured poi object are not linked; setting one leaves the
	 * other untouched.
	 */
	private String barcodePoi;
	private BarcodePoi poi;
	
	/**
	 * Only the explicit initialiser sets this; id has none and defaults to 0 until setId is
	 * called.
	 */
	private boolean isFavorite = false;
	
	private int id;
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public BarcodePoiAuthor getAuthor() {
		return author;
	}
	public void setAuthor(BarcodePoiAuthor author) {
		this.author = author;
	}
	public BarcodePoiCoordinates getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(BarcodePoiCoordinates coordinates) {
		this.coordinates = coordinates;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public String getLastUpdateFormatted() {
		return lastUpdateFormatted;
	}
	public void setLastUpdateFormatted(String lastUpdateFormatted) {
		this.lastUpdateFormatted = lastUpdateFormatted;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public BarcodePoiContact getContact() {
		return contact;
	}
	public void setContact(BarcodePoiContact contact) {
		this.contact = contact;
	}
	public BarcodePoiMedias getMedias() {
		return medias;
	}
	public void setMedias(BarcodePoiMedias medias) {
		this.medias = medias;
	}
	public String getCreationDate() {
		return creationDate;
	}
	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}
	public String getCreationDateFormatted() {
		return creationDateFormatted;
	}
	public void setCreationDateFormatted(String creationDateFormatted) {
		this.creationDateFormatted = creationDateFormatted;
	}
	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public String getBarcodePoi() {
		return barcodePoi;
	}
	public void setBarcodePoi(String barcodePoi) {
		this.barcodePoi = barcodePoi;
	}
	public BarcodePoi getPoi() {
		return poi;
	}
	public void setPoi(BarcodePoi poi) {
		this.poi = poi;
	}
	public boolean isFavorite() {
		return isFavorite;
	}
	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	
	
}
