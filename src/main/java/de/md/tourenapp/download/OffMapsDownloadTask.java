/*
 * Asks the web service which offline map archives a tour needs, then downloads and unpacks them
 * one after another into the app's files directory, and finally shows a popup that leads to
 * TourActivity. execute takes five strings; doInBackground posts them through
 * MDTourDowloadJSONOffMapsLoader, and onPostExecute parses the "destinations_exists" and
 * "downloads" arrays into fields. startDestinationDownload starts a DownloadZipTask for one index,
 * and that task's onPostExecute calls it again with the next index, so within one chain the
 * archives never load in parallel. All steps share the progress dialog, the parsed arrays, the
 * count and the userCancel flag. A user cancel or a failed archive ends the chain through
 * onCancelled, which closes the dialog and removes a main.tlc that this run created.
 */
package de.md.tourenapp.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import de.md.tourenapp.BuildConfig;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.TourActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffMapsDownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * The zip task now running; it is replaced at each step of the chain, so the cancel button
     * always reaches the current one.
     */
    DownloadZipTask mDownloadZipTask;
    Context ctx;
    /**
     * Length of destinationDownloads; startDestinationDownload treats any index at or above it as
     * the end of the chain.
     */
    int downloadcount = 0;
    JSONArray destinationDownloads;
    JSONArray destinationExist;
    ProgressDialog progressD;
    /**
     * Set only by the cancel button; the entry loop in DownloadZipTask checks it after fetching
     * each entry, so the archive being read stops before writing the next entry.
     */
    boolean userCancel =false;
    String message;


    /**
     * Builds and shows the progress dialog at once, so this must be constructed on the UI thread
     * with a ctx that can host a dialog; message and cancel are the dialog text and the button
     * label.
     */
    public OffMapsDownloadTask(String message, String cancel, Context ctx) {
        super();
        this.message = message;
        this.ctx = ctx;
        progressD = new ProgressDialog(ctx);
        progressD.setMessage(message);
        progressD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressD.setIndeterminate(false);
        progressD.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Once cancelled, a task's onPostExecute does not run, so a pending
                // analyseJsonStartDownload or next chain step never starts; the zip task's
                // onCancelled then cleans up.
                OffMapsDownloadTask.this.cancel(true);
                userCancel = true;
                if (mDownloadZipTask != null) mDownloadZipTask.cancel(true);
                progressD.dismiss();

            }
        });
        progressD.show();
    }


    @Override
    protected String doInBackground(String... values) {

        // values are tourId, offMaps, band, tourNo and the service URL, in that order; a failed
        // request yields "", which the JSON parsing then rejects.
        return MDTourDowloadJSONOffMapsLoader.getExistDownloadJsonForManualDL(values[0], values[1], values[2], values[3], values[4]);
    }

    @Override
    protected void onPostExecute(String result) {
        analyseJsonStartDownload(result);
    }

    private void analyseJsonStartDownload(String result) {

        try {

            // An empty or malformed response, or a missing array, throws JSONException; no download
            // starts and the progress dialog is closed.
            JSONObject jsonObj = new JSONObject(result);
            destinationExist = jsonObj.getJSONArray("destinations_exists");
            destinationDownloads = jsonObj.getJSONArray("downloads");
            if (destinationDownloads != null) {
                downloadcount = destinationDownloads.length();
            }
            // With more than one entry the chain begins at index 1, so for three downloads it
            // fetches indices 1 and 2; index 0 is fetched only when it is the sole entry.
            if (downloadcount > 1) startDestinationDownload(1);
            else if (downloadcount > 0) startDestinationDownload(0);

        } catch (JSONException e1) {
            e1.printStackTrace();
            progressD.dismiss();
        }
    }

    /**
     * Runs one step of the chain on the UI thread: an index below downloadcount starts a
     * DownloadZipTask for that entry, and any other index ends the chain.
     */
    private void startDestinationDownload(int i) {
        if (i < downloadcount) {
            try {
                JSONObject download = destinationDownloads.getJSONObject(i);
                mDownloadZipTask = new DownloadZipTask();

                // The middle folder is "destinations" when the first existing entry's tourId is
                // "destinations", otherwise the selected destination's code; e.g. language "en",
                // code "abc" and targetdir "tiles" give "en/abc/tiles" below the files dir.
                String tempDestCode = "destinations";
                    if (!destinationExist.getJSONObject(0).getString("tourId").equals("destinations")) {
                        tempDestCode = MyApplication.getSelectedDestination().getMpapi_destination_code();
                    }
                String dest = MyApplication.getLanguage(ctx) +"/"+ tempDestCode + "/" + download.getString("targetdir");

                // The index travels as the third parameter and comes back as the task's result,
                // which is how the task's onPostExecute knows which entry follows.
                mDownloadZipTask.execute(download.getString("url"), dest, i + "");
            } catch (JSONException e) {
                e.printStackTrace();
                progressD.dismiss();
            }
        } else {
            if (BuildConfig.DEBUG)
                Log.i("Tourias", "Download abgeschlossen");

            try {

                // Both branches open the popup; the main.tlc check under the first entry's
                // contentcode only changes the debug log.
                File currentLocation = ctx.getFilesDir();
                File fileCheck = new File(currentLocation, destinationExist.getJSONObject(0).getString("contentcode") + "/main.tlc");
                if (fileCheck.exists()) {
                    if (BuildConfig.DEBUG)
                        Log.d("Tourias", "FILE EXPLORER " + destinationExist.getJSONObject(0).getString("contentcode") + "/main.tlc EXISTS");
                    switchRZ();
                } else {
                    if (BuildConfig.DEBUG)
                        Log.d("Tourias", "main.tlc NICHT VORHANDEN ich switche trotzdem");
                    switchRZ();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * The OK button starts TourActivity and then finishes ctx, so ctx must be an Activity.
     */
    private void switchRZ() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(R.string.popup_offline_map_download).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Intent intent = new Intent(ctx, TourActivity.class);
                ctx.startActivity(intent);
                ((Activity) ctx).finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }



    /**
     * Downloads one zip archive and unpacks it below the files dir; the parameters are URL,
     * relative target folder and chain index.
     */
    private class DownloadZipTask extends AsyncTask<String,Integer, String> {
        String currentUnzipLocation;
        /**
         * Records whether main.tlc was already in the target folder before this archive, so
         * onCancelled deletes only a main.tlc this run created.
         */
        boolean mainExistsBeforeStart =false;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after a user cancel or a failed download, so the chain
            // stops here and the dialog is closed.
            super.onCancelled();
            progressD.dismiss();
            if (BuildConfig.DEBUG)
                Log.e("Tourias","Das jetzt löschen? - "+currentUnzipLocation+" main.tlc hatte esistiert? "+mainExistsBeforeStart);

            File mainFile = new File(ctx.getFilesDir(),currentUnzipLocation + "/main.tlc");
            if(isInFilesDir(mainFile) && mainFile.exists()) {
                if(!mainExistsBeforeStart) {
                    File fileCheck2 = new File(ctx.getFilesDir(), currentUnzipLocation + "/main.tlc");
                    fileCheck2.delete();
                    if (BuildConfig.DEBUG)
                        Log.e("Tourias", "Main wieder gelöscht: - " + currentUnzipLocation + "/main.tlc" + "  -  "+mainExistsBeforeStart);
                }
            }
        }

        @Override
        protected String doInBackground(String... inParams) {
            if (BuildConfig.DEBUG)
                Log.i("Tourias","Start Download and Unzipping, url: "+inParams[0]+" destfolder: "+inParams[1]+" number: "+inParams[2]);
            String zipFile = inParams[0];
            String unzipLocation = inParams[1];
            // Kept in a field because onCancelled needs the target folder to find main.tlc.
            currentUnzipLocation = unzipLocation;
            File fileCheck = new File(ctx.getFilesDir(), unzipLocation + "/main.tlc");
            mainExistsBeforeStart = fileCheck.exists();
            try  {
                if (BuildConfig.DEBUG)
                    Log.d("URL wird aufgerufen",zipFile);
                URL url = new URL(zipFile);
                // Open a connection to that URL.
                URLConnection urlConnection = url.openConnection();

                // Define InputStreams to read from the URLConnection.
                InputStream is1 = urlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is1);
                ZipInputStream zis =
                        new ZipInputStream(urlConnection.getInputStream());
                try {
                    // This is the size of the archive as sent, or -1 when the server gives none;
                    // the per-entry progress below is published only when it is positive.
                    int contentLength = urlConnection.getContentLength();
                    int writtenBlockSize=0;
                    ZipEntry entry;
                    while (((entry = zis.getNextEntry()) != null)&&!userCancel) {

                        System.out.println("Unzipping: " + entry.getName());
                        int tmpWritten =writeFile(entry, zis, unzipLocation,contentLength, writtenBlockSize);
                        writtenBlockSize+=tmpWritten;
                        // The long multiplier keeps writtenBlockSize*100 from overflowing int;
                        // e.g. 50000 of 200000 bytes gives 25. Written bytes are unpacked sizes,
                        // so the value can pass 100, which onProgressUpdate caps.
                        if (contentLength>0) publishProgress((int) (writtenBlockSize*100L/contentLength), contentLength, writtenBlockSize);
                    }
                } finally {
                    bis.close();
                    zis.close();
                }
            } catch(Exception e) {
                e.printStackTrace();
                // A failed download or unzip cancels the task, so onCancelled runs instead of the
                // next step of the chain.
                cancel(false);
            }
            // The index is returned even after cancel(false), but a cancelled task hands its
            // result to onCancelled, not onPostExecute.
            return inParams[2];

        }
        /**
         * Returns the bytes written for this entry: 0 for directories and for entries refused by
         * the path checks; a read or write error removes the entry's file and is thrown on.
         * blockSize is the archive length; writtenBlockSize is the total written before this entry.
         */
        private int writeFile(ZipEntry entry, ZipInputStream zis, String dest, int blockSize, int writtenBlockSize) throws IOException
        {
            byte[] buffer = new byte[2048];
            int size = 0;
            int writtenSize = 0;
            int currWrittenPercent=0;
            try{

                String destination = ctx.getFilesDir()+"/"+dest+"/";
                File actualizedFolder = new File(destination);
                // Zielordner ausserhalb des App-Verzeichnisses werden nicht verwendet
                if (!isInFilesDir(actualizedFolder)) {
                    return writtenSize;
                }
                if(!actualizedFolder.exists()){
                    actualizedFolder.mkdirs();
                }
                destination += entry.getName();

                // Eintraege, die aus dem Zielordner herausfuehren, werden nicht entpackt
                if (!new File(destination).getCanonicalPath().startsWith(actualizedFolder.getCanonicalPath() + File.separator)) {
                    return writtenSize;
                }

                if (!entry.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream (new File(destination),false);
                    BufferedOutputStream bufferOut = new BufferedOutputStream(fout);
                    try {
                        while ((size = zis.read(buffer, 0, 2048)) != -1) {
                            writtenSize += size;
                            bufferOut.write(buffer, 0, size);
                            // Share of the archive length reached so far: blockSize 200000,
                            // writtenBlockSize 50000 and writtenSize 10000 give 30. Publishing
                            // only on a rise keeps updates to one per percent, and a length of -1
                            // gives negative values that are never published.
                            int currBarPercent = (int) ((double) (writtenSize + writtenBlockSize) / (double) blockSize * 100);
                            if (currWrittenPercent < currBarPercent){
                                publishProgress(currBarPercent, blockSize, writtenSize + writtenBlockSize);
                                currWrittenPercent = currBarPercent;
                            }
                        }
                    } catch (IOException e) {
                        // Deleting the partial file before rethrowing leaves no truncated entry
                        // behind; the exception then reaches doInBackground, which cancels the
                        // task.
                        new File(destination).delete();
                        throw e;
                    } finally {
                        bufferOut.close();
                    }
                } else {
                    File dir = new File(destination);
                    if (!dir.exists())
                        if (!dir.mkdirs())
                            System.out.println("Problem creating Folder");
                }
            }catch(Exception e){
                if (BuildConfig.DEBUG)
                    Log.e("Tourias","Error unzip ");
                e.printStackTrace();
                throw e;
            }
            return writtenSize;
        }

        private boolean isInFilesDir(File file) {
            try {
                // Canonical paths resolve ".." and links; the trailing separator makes both the
                // files dir itself and a sibling whose name only starts with the same text count
                // as outside.
                return file.getCanonicalPath().startsWith(ctx.getFilesDir().getCanonicalPath() + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // result is the index this task handled, parsed back from the string passed in at
            // execute.
            int nextIndex = Integer.parseInt(result)+1;


            synchronized (this) {

                try {
                    // Waits up to one second on this task's monitor before the next archive
                    // starts; this runs on the UI thread.
                    wait(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            startDestinationDownload(nextIndex);
        }

        @Override
        protected void onProgressUpdate(Integer... values){
            super.onProgressUpdate(values);
            int percentage = values[0];
            int contentLength = values[1];
            int current = values[2];

            // Unpacked bytes can exceed the archive length, so once current passes contentLength
            // the bar is held at 100, the dialog's default maximum.
            if (current<=contentLength) progressD.setProgress(percentage);
            else progressD.setProgress(100);

        }
    }


}
