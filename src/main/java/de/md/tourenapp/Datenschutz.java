/*
 * Shows a privacy screen whose HTML text comes from a language-specific JSON asset, and lets the
 * user switch Firebase Analytics collection on or off. onCreate wires the close button and the
 * switch, restores the switch from the stored "Firebase_Enabled" flag, then reads the asset
 * through loadJSONFromAsset and renders its "text" value. The switch listener keeps the analytics
 * setting and the stored flag in step.
 */
package de.md.tourenapp;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Datenschutz extends AppCompatActivity {

    /**
     * Stream of the chosen asset, opened and closed within loadJSONFromAsset.
     */
    InputStream is;
    /**
     * HTML taken from the asset's "text" key and shown in privacy_text.
     */
    public String textInfo;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datenschutz);


        final Button button = findViewById(R.id.schliessen);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final Switch switchMatomo = findViewById(R.id.switchMatomo);

        //Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Privacy", null);

        switchMatomo.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {



                                                            @Override
                                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                // Enabling turns collection on before logging, so
                                                                // the enabled event is collected; disabling logs
                                                                // first, while collection is still on, then turns it
                                                                // off.
                                                                if(isChecked) {
                                                                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
                                                                    MyApplication.saveProp(getApplicationContext(),"Firebase_Enabled",true);
                                                                    mFirebaseAnalytics.logEvent("FirebaseAnalyticsEnabled" , null);
                                                                } else {
                                                                    mFirebaseAnalytics.logEvent("FirebaseAnalyticsDisabled" , null);
                                                                    mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
                                                                    MyApplication.saveProp(getApplicationContext(),"Firebase_Enabled",false);
                                                                }
                                                            }
                                                        }

        );

        // The listener is attached first, so if the stored value differs from the switch's current
        // state this call fires it. For example, a stored true on an unchecked switch re-enables
        // collection and logs the enabled event.
        switchMatomo.setChecked(MyApplication.loadBooleanProp(Datenschutz.this, "Firebase_Enabled"));

        // A JSONException is only printed, so textInfo keeps its earlier value.
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            textInfo = obj.getString("text");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView textView= findViewById(R.id.privacy_text);

        textView.setText(Html.fromHtml(textInfo));
    }

    /**
     * Picks datenschutz_de, _en or _it.json from the current language, reads the whole stream into
     * one buffer and decodes it as UTF-8. Returns null when an IOException occurs.
     */
    public String loadJSONFromAsset() {

        String json = null;
        try {
            String current_language = MyApplication.getLanguage(this);

            if(current_language.equals("de")) {
                is = getAssets().open("datenschutz_de.json");
            } else if (current_language.equals("en")){
                is = getAssets().open("datenschutz_en.json");
            } else if (current_language.equals("it")){
                is = getAssets().open("datenschutz_it.json");
            }

            // The buffer is sized from available(), and a single read fills it.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

}
