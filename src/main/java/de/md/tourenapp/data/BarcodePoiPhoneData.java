package de.md.tourenapp.data;

/**
 * The server's structured phone entry (a JSON object). The app shows the plain phone string, so
 * none of its fields is read.
 */
public class BarcodePoiPhoneData {
}
