package de.md.tourenapp.download;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     HTTP POST Aufruf für den Webservice
 * </p>
 */

public class BarcodePoiJSONLoader {

	/**
	 * Milliseconds: 5 s to connect, 15 s per read. A timeout throws and ends in the empty-string
	 * return.
	 */
	private final static int TIMEOUT = 15000;
	private final static int CONNECT_TIMEOUT = 5000;

	/** Ausführen des Webservice
	 * @param code String Barcode
	 * @param language String Sprache
	 * @param band String Band
	 * @param url URL des Webservice
     * @return die Antwort als String, bei Fehler ein leerer String
     */
	public static String getExistBarcodePoisJson(String code, String language, String band, String url) {
		Log.e("Tourias", "getExistDownloadJsonForManualDL");
		// If building the body fails, the request is still sent with the keys added so far.
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("code", code);
			parameters.put("language", language);
			parameters.put("band", band);
		} catch (JSONException e) {
			Log.e("Tourias", "Fehler beim erstellen des Parameter JSON", e);

		}
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL(url);

			conn = (HttpURLConnection) url2.openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(TIMEOUT);

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(parameters.toString());
			wr.flush();
			wr.close();

			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			BufferedReader reader = new BufferedReader(in);
			StringBuilder sb = new StringBuilder();

			String line = null;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so "\n" is added back; a non-empty result always ends
				// with a newline.
				sb.append(line + "\n");
			}
			String jsonTables = sb.toString();
			in.close();
			reader.close();

			return jsonTables;
		} catch (Exception e) {
			Log.d("Tourias", "Internet Connection" + e.getClass().toString() + e.getMessage());
			return "";
		} finally {
			// Closes the connection's streams on every path.
			if (conn != null) conn.disconnect();
		}
	}
}
