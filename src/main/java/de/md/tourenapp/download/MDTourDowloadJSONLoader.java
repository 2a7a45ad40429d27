package de.md.tourenapp.download;

import android.util.Log;

import de.md.tourenapp.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     HTTP POST Aufruf für den Update-Check des Webservice
 * </p>
 */

public class MDTourDowloadJSONLoader {

	/**
	 * Sends tourId (a tour id or "destinations") and the installed version (left out when null) in
	 * a JSON body. Returns the response with "\n" after each line, or "" on any failure.
	 */
	public static String getExistDownloadJsonForManualDL(String tourId, String version, String url) {
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("tourId", tourId);
			parameters.put("version", version);
		} catch (JSONException e) {
			if (BuildConfig.DEBUG)
				Log.e("Tourias", "Fehler beim erstellen des Parameter JSON", e);
		}
		return MDTourDowloadJSONOffMapsLoader.post(parameters, url);
	}
}
