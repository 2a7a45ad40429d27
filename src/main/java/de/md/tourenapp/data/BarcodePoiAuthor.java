package de.md.tourenapp.data;

/**
 * Author of a barcode POI's image.
 */
public class BarcodePoiAuthor {

	private String name;

	public String getName() {
		return name;
	}
}
