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
 *     HTTP POST Aufruf für den Update-Check des Webservice
 * </p>
 */

public class MDTourDowloadJSONLoader {

	private final static int TIMEOUT = 15000;
	private final static int CONNECT_TIMEOUT = 5000;

	/**
	 * Sends taid (a tour id or "destinations") as "tourId" and the installed version as "version"
	 * (left out when null) in a JSON body. Returns the response with "\n" after each line, or "" on
	 * any failure.
	 */
	public static String getExistDownloadJsonForManualDL(String taid, String version, String url) {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("tourId", taid);
			parameters.put("version", version);
		} catch (JSONException e) {
			if (BuildConfig.DEBUG)
				Log.e("Tourias", "Fehler beim erstellen des Parameter JSON", e);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(TIMEOUT);

			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(parameters.toString());
			wr.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			reader.close();
			return sb.toString();
		} catch (Exception e) {
			if (BuildConfig.DEBUG)
				Log.d("Tourias", "Internet Connection" + e.getClass().toString() + e.getMessage());
			return "";
		}
	}
}
