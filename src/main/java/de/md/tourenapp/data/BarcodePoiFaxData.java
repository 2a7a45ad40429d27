package de.md.tourenapp.data;

/**
 * The server's structured fax entry (a JSON object). The app shows the plain fax string, so
 * none of its fields is read.
 */
public class BarcodePoiFaxData {
}
