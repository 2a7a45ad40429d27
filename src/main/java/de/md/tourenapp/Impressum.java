/*
 * Shows the imprint screen: a JSON asset chosen by the app language is read in full, its "text"
 * value is taken as HTML and rendered in a WebView, and the close button leaves through the back
 * action.
 */
package de.md.tourenapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Impressum extends AppCompatActivity {
	public String textInfo;
	InputStream inputStream;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseAnalytics firebase_analytics = FirebaseAnalytics.getInstance(this);
		firebase_analytics.setCurrentScreen(this, "Imprint", null);
		
		setContentView(R.layout.impressum);
		
		Button schliessen = findViewById(R.id.schliessen);
		schliessen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		try {

			// If the JSON is invalid or lacks "text", the exception is only logged and textInfo
			// stays null when the WebView loads it.
			JSONObject jsonObject = new JSONObject(loadJSONFromAsset());
			textInfo = jsonObject.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		WebView webInfo = findViewById(R.id.webInfo);       
        webInfo.loadData(textInfo, "text/html", "utf-8");

	}

	public String loadJSONFromAsset() {
		String json = null;
		try {

			String language = MyApplication.getLanguage(this);
			
			// Only the codes de, en and it select an asset file.
			if(language.equals("de"))
				inputStream = getAssets().open("impressum_de.json");
			else if(language.equals("en"))
				inputStream = getAssets().open("impressum_en.json");
			else if(language.equals("it"))
				inputStream = getAssets().open("impressum_it.json");

			// The buffer is sized from available() and filled by one read before the bytes are
			// decoded as UTF-8.
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			inputStream.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}
}
