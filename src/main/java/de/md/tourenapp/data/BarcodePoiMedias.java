package de.md.tourenapp.data;

/**
 * An image of a barcode POI: its URL and its author.
 */
public class BarcodePoiMedias {

	private String defaultImageUrl;
	private BarcodePoiAuthor author;

	public String getDefaultImageUrl() {
		return defaultImageUrl;
	}

	public BarcodePoiAuthor getAuthor() {
		return author;
	}
}
