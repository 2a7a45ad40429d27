/*
 * Application-wide helpers: static fields hold the destination, tour, POI and barcode list chosen
 * on one screen so that later screens can read them, and a private "APP_SETTINGS" preference file
 * stores typed settings. The language helpers sit on top of those settings and also switch the
 * resource locale. The tour and destination helpers build paths from that language under the app's
 * files directory, falling back to bundled assets for the destination list. Further helpers
 * resolve resource ids by name, load tour images and launch store-rating and feedback-mail intents
 * with an analytics event, while onCreate initialises the Maps and Branch SDKs.
 */
package de.md.tourenapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.data.BarcodePoiBean;
import de.md.tourenapp.data.DestinationBean;
import de.md.tourenapp.data.PoiBean;
import de.md.tourenapp.data.TourBean;

import io.branch.referral.Branch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static selections last only as long as the process; after it is recreated they start out null
 * again, and callers that dereference them, such as loadBitbapFromFile, need them set first.
 */
public class MyApplication extends Application implements OnMapsSdkInitializedCallback {
    static PoiBean selectedPoi;
    static BarcodePoiBean selectedBarcodePoi;

    static DestinationBean selectedDestination;
    public static final String APP_START_COUNTER ="appstart_counter";
    public static final String APP_START_COUNTER_APP_VERSION ="appstart_counter_app_version";

    public static final String FIREBASE_ENABLED ="Firebase_Enabled";
    public static final String FIREBASE_USER_PROPERTY_SELECTED_LANGUAGE ="Selected_Language";
    static TourBean selectedTour;

    private static final String LANGUAGE_PARAMETER_NAME ="mysetlanguage";
    private static final String MATOMO_PARAMETER_NAME ="matomo_allowed";

    /**
     * Read by the map screen; null until setBarcodePoiList is called.
     */
    static List<BarcodePoiBean> barcodePoiList;

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises the Maps SDK once per process, before any map screen needs it.
        MapsInitializer.initialize(this.getApplicationContext());

        Branch.enableLogging();

        // Creates the Branch singleton for this application after its logging has been switched
        // on.
        Branch.getAutoInstance(this);
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    public static DestinationBean getSelectedDestination() {
        return selectedDestination;
    }

    public static void setSelectedDestination(DestinationBean selectedDest) {
        selectedDestination = selectedDest;
    }

    /**
     * Builds "<band in lower case>_pic" and looks it up among mipmap resources. For example, band
     * "ABC" looks for abc_pic; 0 is returned when no destination is selected or no such resource
     * exists.
     */
    static public int getCurrentCoverImageId(Context context){
        int resId=0;
        if(MyApplication.getSelectedDestination() != null) {
            String imageName = MyApplication.getSelectedDestination().getBand().toLowerCase() + "_pic";
            resId = context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
        }
        return resId;
    }


    public static TourBean getSelectedTour() {
        return selectedTour;
    }

    public static void setSelectedTour(TourBean selectedTour) {
        MyApplication.selectedTour = selectedTour;
    }

    public static PoiBean getSelectedPoi() {
        return selectedPoi;
    }

    public static void setSelectedPoi(PoiBean selectedPoi) {
        MyApplication.selectedPoi = selectedPoi;
    }

    public static BarcodePoiBean getSelectedBarcodePoi() {
        return selectedBarcodePoi;
    }

    public static void setSelectedBarcodePoi(BarcodePoiBean selectedBarcodePoi) {
        MyApplication.selectedBarcodePoi = selectedBarcodePoi;
    }


    public static Bitmap loadBitbapFromFile(Context c, String pic_name){
        // The path is files/<language>/<destination code>/<tour id>/<pic_name>; it is built before
        // the try, so a selected destination and tour are required. Calling getLanguage here also
        // reapplies the stored locale.
        String resDir =  MyApplication.getLanguage(c)+"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code() +"/"+MyApplication.getSelectedTour().getTourId()+"/";

        try {

            File imagePath = new File(c.getFilesDir(),resDir+pic_name);
            // Null results when the file is absent, when decoding fails or when an exception is
            // caught.
            if(imagePath.exists()){
                return BitmapFactory.decodeFile(imagePath.getPath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveProp(Context ctx, String name, String value){
        // Every overload writes to the same private file, so one key should keep one type; reading
        // a key with another type's loader throws ClassCastException.
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        // commit writes synchronously, so the value is on disk when this returns.
        editor.commit();
    }

    public static void saveProp(Context ctx, String name, boolean value){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }


    public static void saveProp(Context ctx, String name, int value){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public static void saveProp(Context ctx, String name, long value){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        editor.commit();
    }


    public static String loadProp(Context ctx, String name){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        // A missing key yields the empty string.
        String result = prefs.getString(name, "");
        return result;
    }

    public static boolean loadBooleanProp(Context ctx, String name){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        // missing values default to true
        boolean result = prefs.getBoolean(name,  true);
        return result;
    }

    public static int loadIntProp(Context ctx, String name){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        // A missing key yields 0, as in loadLongProp.
        int result = prefs.getInt(name, 0);
        return result;
    }

    public static long loadLongProp(Context ctx, String name){
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("APP_SETTINGS", Application.MODE_PRIVATE);
        long result = prefs.getLong(name, 0);
        return result;
    }

    //Spracheinstellungen
    public static String getLanguage(Context ctx )
    {

        // Returns the stored language code; with no stored value, the device language is taken and
        // saved so later calls see the same value.
        String lang = MyApplication.loadProp(ctx, LANGUAGE_PARAMETER_NAME);
        if (lang == "")
        {
            lang = Locale.getDefault().getLanguage();
            setLanguage(ctx, lang);
        }

        // anzeigesprache setzen.
        Resources res=ctx.getResources();
        // Every call also sets the resource locale to the returned language, so reading the
        // language changes the display language as a side effect.
        DisplayMetrics dm=res.getDisplayMetrics();
        Configuration conf=res.getConfiguration();
        conf.setLocale(new Locale(lang));
        res.updateConfiguration(conf, dm);
        return lang;
    }

    /**
     * Only stores the code; the locale switches on the next getLanguage call.
     */
    public static void setLanguage(Context ctx, String lang){
        MyApplication.saveProp(ctx, LANGUAGE_PARAMETER_NAME,lang);
        Log.d("setLanguage", lang );
    }

    /**
     * Checks for files/<language>/<destination code>/<tour id>/<lang>_tour.json; languages other
     * than de, en and it look for de_tour.json in their own language folder, so "fr" checks
     * fr/<code>/<id>/de_tour.json. Needs a selected destination and tour.
     */
    public static boolean isSelectedTourDownloaded(Context c){
        String fileName = "de_tour.json";
        String lang = MyApplication.getLanguage(c);
        if(lang.equals("de")){fileName = "de_tour.json";}
        else if(lang.equals("en")){fileName = "en_tour.json";}
        else if(lang.equals("it")){fileName = "it_tour.json";}


        String resDir =  MyApplication.getLanguage(c)+"/"+ MyApplication.getSelectedDestination().getMpapi_destination_code() +"/"+MyApplication.getSelectedTour().getTourId();
        File internalstorage = new File(c.getFilesDir(),resDir+"/"+fileName);
        boolean ret = false;
        if(internalstorage.exists()){
            ret = true;
        }
        return ret;
    }

    /**
     * Same check as isSelectedTourDownloaded, for a destination code and tour id passed in instead
     * of the selected ones.
     */
    public static boolean isTourDownloaded(Context c, String mpapi_destination_code, String tour_id){
        String fileName = "de_tour.json";
        String lang = MyApplication.getLanguage(c);
        if(lang.equals("de")){fileName = "de_tour.json";}
        else if(lang.equals("en")){fileName = "en_tour.json";}
        else if(lang.equals("it")){fileName = "it_tour.json";}


        String resDir =  MyApplication.getLanguage(c)+"/"+ mpapi_destination_code +"/"+tour_id;
        File internalstorage = new File(c.getFilesDir(),resDir+"/"+fileName);
        boolean ret = false;
        if(internalstorage.exists()){
            ret = true;
        }
        return ret;
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public static int getDrawaableResIdByName(Context c, String imageName) {
        int resId = c.getResources().getIdentifier(imageName, "drawable", c.getPackageName());
        return resId;
    }

    public static void startRateApp(boolean popAuto, Context c) {
        // Firebase Event Logging
        Bundle params = new Bundle();
        params.putBoolean("Popup", popAuto);

        // The popAuto flag is logged as Popup with the RateApp event before the store page opens.
        FirebaseAnalytics.getInstance(c).logEvent("RateApp", params);

        String myPackageName = c.getPackageName();
        Intent intentPS = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+myPackageName));
        // NEW_TASK lets a non-activity context, such as this application, start the activity.
        intentPS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intentPS);
    }

    public static void startFeedback(boolean popAuto, Context c) {
        // Firebase Event Logging
        Bundle params = new Bundle();
        params.putBoolean("Popup", popAuto);
        FirebaseAnalytics.getInstance(c).logEvent("Feedback", params);


        // SENDTO with mailto data limits the chooser to mail apps; subject and body come from
        // string resources.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.email_feedback_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.email_feedback_body));
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(emailIntent);
    }

    /**
     * Returns the first destination whose band equals band_name ignoring case, built from its
     * colours, code, name and cover text, with the last two constructor fields empty. Returns null
     * when nothing matches or the JSON fails to parse; a field missing from an entry reached in
     * the search also ends in null.
     */
    public static DestinationBean getDestinationBeanByBandName(Context c, String band_name){
        DestinationBean ret = null;
        try {
            JSONObject obj = new JSONObject(MyApplication.loadJSONFromFileOrAsset(c));
            JSONArray destinationsJsonArray = obj.getJSONArray("destinations");
            for (int i = 0; i  < destinationsJsonArray.length(); i++) {
                JSONObject jsonObj = destinationsJsonArray.getJSONObject(i);
                String band = jsonObj.getString("band");
                // band_name must not be null, since it is the receiver of equalsIgnoreCase.
                if(band_name.equalsIgnoreCase(band))
                {
                    String rgbColor = jsonObj.getString("rgb_color");
                    String htmlColor = jsonObj.getString("html_color");
                    String mpapiDestinationCode = jsonObj.getString("mpapi_destination_code");
                    String destiantionName = jsonObj.getString("destiantion_name");
                    String coverText = jsonObj.getString("cover_text");
                    DestinationBean dest = new DestinationBean(""+band,""+rgbColor,""+htmlColor,""+mpapiDestinationCode,""+destiantionName,coverText,"","");
                    return dest;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }


    /**
     * Prefers a downloaded file in files/<language>/destinations/ and otherwise reads the bundled
     * asset of the same name. Returns null when the asset cannot be opened.
     */
    private static String loadJSONFromFileOrAsset(Context c){
        String json = null;
        String lang = MyApplication.getLanguage(c);
        // de, en and it each read <lang>_destinations.json, and any other language reads
        // de_destinations.json. For example, "fr" looks for "fr/destinations/de_destinations.json"
        // and otherwise opens the asset "de_destinations.json".
        String fileName = lang + "_destinations.json";
        if(!lang.equals("de") && !lang.equals("en") && !lang.equals("it")){fileName = "de_destinations.json";}

        try {
            String resDir =  MyApplication.getLanguage(c)+"/destinations"+"";
            File internalstorage = new File(c.getFilesDir(),resDir+"/"+fileName);

            if(!internalstorage.exists()) {

                AssetManager am = c.getAssets();
                InputStream is = am.open(fileName);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                json = new String(buffer, "UTF-8");
            }else{

                try {
                    InputStream is = new FileInputStream(new File(c.getFilesDir(),resDir+"/"+fileName));

                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isr);
                    StringBuilder builder = new StringBuilder();
                    // Lines are joined without separators; JSON parses the same without them.
                    String line = reader.readLine();
                    while (line != null) {
                        builder.append(line);
                        line = reader.readLine();
                    }
                    json  = builder.toString();
                    reader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }




    /**
     * Returns the shared list itself; the map screen reads it to build its markers.
     */
    public static List<BarcodePoiBean> getBarcodePoiList() {
        return barcodePoiList;
    }

    public static void setBarcodePoiList(List<BarcodePoiBean> poiList) {
        barcodePoiList = poiList;
    }
}
