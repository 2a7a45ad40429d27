package de.md.tourenapp.data;

/**
 * Position of a barcode POI; the server sends lat and lon as strings.
 */
public class BarcodePoiCoordinates {

	private String lat;
	private String lon;

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
