package de.md.tourenapp.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import de.md.tourenapp.ListBarcodePoiActivity;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.data.BarcodePoiBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Diese Klasse startet den WebService-Call in Form eines AsyncTasks. Bei der Rückgabe wird geprüft ob ein Fehler vorliegt
 * und entsprechende Aktionen durchgeführt.<br/>
 * Bei Success wird die BarcodePoi Übersichtsliste angezeigt.<br/>
 * Bei keinem Internet wird ein Hinweis angezeigt<br/>
 * Bei Fehler im Call wird ein Popup angezeigt.
 * </p>
 *
 */
public class BarcodePoiDownloadActivity extends Activity {

    /**
     * These stay null when the intent carries no extras, and are then sent as they are.
     */
    String code;
    String language;
    String band;
    /**
     * Liste der geladenen BarcodePois
     */
    ArrayList<BarcodePoiBean> barcodePois;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ONCREATE" ,"Oncreate aufgerufen");

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                code = extras.getString("barcode");
                language = extras.getString("language");
                band = extras.getString("band");
            }

        // init runs on every onCreate, so a recreated activity starts the request again.
        init();
    }

    /**
     * Either starts the request or shows a notice whose only way out finishes this activity.
     */
    void init(){
        if(isOnline()){
            startBarcodePoiListDownload();
        }else{
            // The notice cannot be cancelled, so the Ok button is the only way to close it, and
            // that finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.connection_problem))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            BarcodePoiDownloadActivity.this.finish();

                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Starten des Downloads in einem AsychnTask
     */
    private void startBarcodePoiListDownload(){
        BarcodePoisDownloadTask barcodePoisDownloadTask = new BarcodePoisDownloadTask();
        // The argument order must match doInBackground: code, language, band, then the service URL
        // from resources.
        barcodePoisDownloadTask.execute(code,language,band, getString(R.string.barcode_poi_loader_url));

    }

    /** Prüfung ob online
     * @return true or false
     */
    private boolean isOnline(){
        boolean status=false;
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network the device counts as offline; a network
        // that is still connecting counts as online.
        if (cm != null && (cm.getActiveNetworkInfo() != null) ) {
            status = cm.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        return status;
    }

    /**
     * Wechslen zur BarcodePoi Übersicht
     */
    private void switchMapBarcodePoi(){

            // The list screen reads the list from MyApplication, so it must be stored before this
            // call. Finishing here keeps back from returning to the download screen.
            Intent intent = new Intent(this, ListBarcodePoiActivity.class);
            startActivity(intent);
            this.finish();
    }

    /**
     * Anzeige es Fehler  Popup
     * @param errorCode Fehlercode 501 : Barcode nicht gefunden 502: Invalid code
     */
    private void showBarcodePopup(String errorCode) {
        final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        // set the message popup
        String message = "Unknown Error";
        // Any code other than "501" or "502" shows "Unknown Error". errorCode must not be null;
        // onPostExecute calls this only with a non-null result.
        if (errorCode.equals("501")) {
            message = getString(R.string.scanner_poi_not_found);
        } else if (errorCode.equals("502")) {
            message = getString(R.string.scanner_invalid_code);
        }

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The yes button and a cancel by back or outside tap both end in a dismiss, so this
        // listener finishes the activity in every case.
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BarcodePoiDownloadActivity.this.finish();
            }
        });

        // show it
        alertDialogBuilder.create().show();
    }

    /**
     * <p>
     *     AsyncTask für den Aufruf des Restservice.
     * </p>
     */
    private class BarcodePoisDownloadTask extends AsyncTask<String,Integer, String> {

        /**
         * Returns null on the success path, the server's "code" value, or "" (shown as "Unknown
         * Error") when the answer can't be read, as after a failed request. The parsed list goes
         * into the outer barcodePois field on the background thread and is read in onPostExecute
         * on the UI thread.
         */
        final ProgressDialog progressDialog = new ProgressDialog(BarcodePoiDownloadActivity.this,R.style.progress_bar_style);

        @Override
        protected void onPostExecute(String result) {
            // The list is handed to MyApplication before switching, because the list screen reads
            // it from there.
            if(result == null) {
                MyApplication.setBarcodePoiList(barcodePois);
                switchMapBarcodePoi();
            }else{
                showBarcodePopup(result);
            }
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the spinner stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... values) {
            // Ausführen des WebService in AsychnTask

            String resultJsonString = BarcodePoiJSONLoader.getExistBarcodePoisJson(values[0],values[1],values[2],values[3]);
            String errorCode = null;
            try
            {
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();


                // A response that is not a JSON object throws here and is handled by the catch
                // below.
                JsonObject rootObject = parser.parse(resultJsonString).getAsJsonObject();

                //Verarbeiten der Response abhängig vom Inhalt ErrorCode oder List wird gemapped
                if(rootObject != null && rootObject.get("entries") != null){
                    JsonElement entries = rootObject.get("entries");
                    // The TypeToken keeps the generic List<BarcodePoiBean> type, which a class
                    // literal cannot carry because of erasure.
                    Type listType = new TypeToken<List<BarcodePoiBean>>() {}.getType();
                    barcodePois = gson.fromJson(entries, listType);
                    Log.d("test","teast");
                }else if(rootObject.get("code") != null){
                    JsonElement codeElement = rootObject.get("code");
                    errorCode = codeElement.getAsString();

                }

            }
            catch (Throwable t)
            {
                // Catching Throwable means no parse failure leaves doInBackground; it is reported as
                // an unknown error.
                Log.e("My App", t.toString());
                errorCode = "";
            }


            return errorCode;
        }

    }
}
