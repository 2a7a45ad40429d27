/*
 * Holds one destination's data: band, two colour strings, a destination code, name, cover text,
 * tour file path and size. The constructor sets all of these, and the tour number is set
 * separately. toString returns the destination name, so string concatenation and any display built
 * on toString show that name.
 */
package de.md.tourenapp.data;

public class DestinationBean {
	/**
	 * Not a constructor argument; it stays 0 until setTourNumber is called.
	 */
	private int tourNumber;
	private String band;
	private String rgb_color;
	private String html_color;
	private String mpapi_destination_code;
	private String destiantion_name;
	private String cover_text;
	/**
	 * tourPath and tourFileSize have getters but no setters, so they keep their constructor values
	 * for the object's lifetime.
	 */
	private String tourPath;
	private String tourFileSize;

	public DestinationBean( String band, String rgb_color, String html_color,
			String mpapi_destination_code, String destiantion_name,
			String cover_text, String tourPath, String tourFileSize ) {
		super();
		this.band		= band;
		this.rgb_color	= rgb_color;
		this.html_color = html_color;
		this.mpapi_destination_code = mpapi_destination_code;
		this.destiantion_name 		= destiantion_name;
		this.cover_text				= cover_text;
		this.tourPath				= tourPath;
		this.tourFileSize			= tourFileSize;
	}

	public String getBand() {
		return band;
	}

	public void setBand(String band) {
		this.band = band;
	}
	public String getRgb_color() {
		return rgb_color;
	}
	public void setRgb_color(String rgb_color) {
		this.rgb_color = rgb_color;
	}
	public String getHtml_color() {
		return html_color;
	}
	public void setHtml_colore(String html_color) {
		this.html_color = html_color;
	}
	public String getMpapi_destination_code() {
		return mpapi_destination_code;
	}
	public void setMpapi_destination_code(String mpapi_destination_code) {
		this.mpapi_destination_code = mpapi_destination_code;
	}
	public String getDestiantion_name() {
		return destiantion_name;
	}
	public void setDestiantion_name(String destiantion_name) {
		this.destiantion_name = destiantion_name;
	}
	public String getCover_text() {
		return cover_text;
	}
	public void setCover_text(String cover_text) {
		this.cover_text = cover_text;
	}
	public String getTourPath() {
		return tourPath;
	}
	public String getTourFileSize() {
		return tourFileSize;
	}
	
	/**
	 * Returns null when the object was built with a null destiantion_name.
	 */
	public String toString() {
		return destiantion_name;
	}

	public void setTourNumber(int tourNumber) {
		this.tourNumber = tourNumber;
	}

	public int getTourNumber() {
		return tourNumber;
	}
	
}
