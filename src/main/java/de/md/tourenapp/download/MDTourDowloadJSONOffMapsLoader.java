package de.md.tourenapp.download;

import android.util.Log;

import de.md.tourenapp.BuildConfig;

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

public class MDTourDowloadJSONOffMapsLoader {

	/**
	 * Milliseconds: 5 s to connect, 15 s per read.
	 */
	private final static int TIMEOUT = 15000;
	private final static int CONNECT_TIMEOUT = 5000;

	/**
	 * Sends tourId, offMaps, band and tourNo in a JSON body. Returns the response with "\n" after
	 * each line, or "" on any failure.
	 */
	public static String getExistDownloadJsonForManualDL(String tourId, String offMaps, String band, String tourNo, String url) {
		// Logging here happens only in debug builds.
		if (BuildConfig.DEBUG)
			Log.e("Tourias", "getExistDownloadJsonForManualDL");
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("tourId", tourId);
			parameters.put("offMaps", offMaps);
			parameters.put("band", band);
			parameters.put("tourNo", tourNo);

		} catch (JSONException e) {
			if (BuildConfig.DEBUG)
				Log.e("Tourias", "Fehler beim erstellen des Parameter JSON", e);

		}
		return post(parameters, url);
	}

	/**
	 * POSTs the parameters as a JSON body. Returns the response with "\n" after each line, or ""
	 * on any failure. MDTourDowloadJSONLoader's update check sends its body through it too.
	 */
	static String post(JSONObject parameters, String url) {
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL(url);

			conn = (HttpURLConnection) url2.openConnection();
			conn.setDoOutput(true);
			// The body is declared as JSON so the service reads the parameters from it.
			conn.setRequestProperty("Content-Type", "application/json");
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
				sb.append(line + "\n");
			}
			String jsonTables = sb.toString();
			in.close();
			reader.close();

			return jsonTables;
		} catch (Exception e) {
			// An HTTP error status also lands here, since getInputStream throws for it; callers
			// get "".
			if (BuildConfig.DEBUG) {
				Log.d("Tourias", "Internet Connection" + e.getClass().toString() + e.getMessage());
			}
			return "";
		} finally {
			// Closes the connection's streams on every path.
			if (conn != null) conn.disconnect();
		}
	}
}
