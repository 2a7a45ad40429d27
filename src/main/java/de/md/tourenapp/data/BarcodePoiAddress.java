/*
 * Read-only holder of a barcode POI's street, house number and location strings; nothing in it
 * sets them.
 */
package de.md.tourenapp.data;

/**
 * Address of a barcode POI.
 */
public class BarcodePoiAddress {

	private String street;
	private String number;
	private String location;

	public String getStreet() {
		return street;
	}

	public String getNumber() {
		return number;
	}

	public String getLocation() {
		return location;
	}
}
