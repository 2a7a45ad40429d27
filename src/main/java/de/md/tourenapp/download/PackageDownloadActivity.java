/*
 * Downloads one or more zip packages and unzips them into the app's files directory, then opens
 * the tour or destination list screen. A package list comes from a customer-order JSON passed in
 * the intent, or from a background JSON fetch for a manually entered content code. Each package
 * runs in its own DownloadZipTask, whose onPostExecute calls startDestinationDownload with the
 * next index, so packages load strictly one after another. The first entry of the
 * "destinations_exists" array sets both the unzip path and the screen opened at the end; a failed
 * package cancels the task and closes the screen.
 */
package de.md.tourenapp.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.md.tourenapp.BuildConfig;
import de.md.tourenapp.DestinationDetailActivity;
import de.md.tourenapp.DestinationListActivity;
import de.md.tourenapp.MyApplication;
import de.md.tourenapp.R;
import de.md.tourenapp.TourActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDownloadActivity extends Activity {
	String band_id;
	
	
	/**
	 * Both arrays are filled by analyseJsonStartDownload; element 0 of destinationExist is read
	 * for every package and again after the last one.
	 */
	JSONArray destinationExist, destinationDownloads;
	String manual_contentcode, offmaps, customer_order_json,tour_no;
	DownloadZipTask mDownloadZipTask;
	TextView currentPackageName, progressText, package_download_progress_mb;
	/**
	 * Number of entries in "downloads"; startDestinationDownload uses it as the stop index for the
	 * chain.
	 */
	int downloadcount = 0;
	View json_request_layout;
	View package_download_layout;
	/**
	 * Checked between zip entries in doInBackground, so setting it stops the unzip loop after the
	 * current entry is written.
	 */
	boolean userCancel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BuildConfig.DEBUG) Log.e("ONCREATE", "Oncreate aufgerufen" );
		Bundle extra = getIntent().getExtras();
		if(extra!=null) {
			manual_contentcode = extra.getString("manual_contentcode");
			offmaps = extra.getString("offmaps");
			band_id = extra.getString("band_id");
			tour_no = extra.getString("tour_no");
			customer_order_json = extra.getString("customer_order_json");
		}
		// All intent extras are read before init, which picks the download mode from them.
		init();
	}

	void init() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);
		DestinationDetailActivity.setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		if (BuildConfig.DEBUG) Log.e("ONCREATE", "init() aufgerufen" );
		setContentView(R.layout.package_download_new);
		json_request_layout = findViewById(R.id.json_request_layout);
		package_download_layout = findViewById(R.id.package_download_layout);
		currentPackageName = findViewById(R.id.package_download_current);
		progressText = findViewById(R.id.package_download_progress_text);
		package_download_progress_mb = findViewById(R.id.package_download_progress_mb);
		// A manual content code takes precedence over the order JSON; with neither extra, no
		// download starts and the screen stays open.
		if(isOnline()) {
			if(manual_contentcode != null) {
				startManualDestinationDownload();
			} else if(customer_order_json!=null) {
				analyseJsonStartDownload(customer_order_json);
			}
		}  else {
			// Offline, the only way out is the dialog button, which closes the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.connection_problem)).setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	private void startManualDestinationDownload() {
		ManualDestinationDownloadTask mManualDestinationDownloadTask = new ManualDestinationDownloadTask();
		// The fifth argument is the loader URL from resources; the task returns the download JSON
		// that analyseJsonStartDownload then parses.
		mManualDestinationDownloadTask.execute(manual_contentcode,offmaps,band_id,tour_no,getString(R.string.manuel_destination_loader_url));
	}

	private void analyseJsonStartDownload(String customer_order_json2) {
		try {
			JSONObject customer_orderJSON = new JSONObject(customer_order_json2);
			// getJSONArray throws if either key is missing; then no download starts and the screen
			// closes.
			destinationExist = customer_orderJSON.getJSONArray("destinations_exists");
			destinationDownloads = customer_orderJSON.getJSONArray("downloads");
			if (destinationDownloads != null) {
				downloadcount = destinationDownloads.length();
			}

			// With an empty "downloads" array no task starts and the chain never reaches the
			// screen switch.
			if(downloadcount>0) startDestinationDownload(0);
		} catch (JSONException e) {e.printStackTrace(); finish();}
	}

	/**
	 * Handles one step of the chain: for an index below downloadcount it starts that package's
	 * task, and once the index reaches downloadcount it leaves this screen.
	 */
	private void startDestinationDownload(int number) {
		if (number < downloadcount) {
			try {

				JSONObject oneDestination = destinationDownloads.getJSONObject(number);
				// An empty headline falls back to the selected tour's title, shown in the bold
				// font.
				if (oneDestination.getString("headline").equals("")) {
					currentPackageName.setText(Html.fromHtml(MyApplication.getSelectedTour().getTourTitle()));
					Typeface typ = ResourcesCompat.getFont(getApplicationContext(), R.font.taz_bold);
					currentPackageName.setTypeface(typ);
				} else {
					currentPackageName.setText(Html.fromHtml(oneDestination.getString("headline")));
				}


				mDownloadZipTask = new DownloadZipTask();
				
				String rz_dest = "destinations";
				// A tourId of "destinations" keeps files under a shared "destinations" folder; any
				// other tourId uses the selected destination's code instead.
				if (!destinationExist.getJSONObject(0).getString("tourId").equals("destinations")){
					rz_dest = MyApplication.getSelectedDestination().getMpapi_destination_code();
				}

				// The path is relative to getFilesDir(), e.g. language "de", folder "destinations"
				// and targetdir "pkg1" give "de/destinations/pkg1".
				String destinationLocationToUnzip = MyApplication.getLanguage(this) + "/" + rz_dest + "/" + oneDestination.getString("targetdir");

				mDownloadZipTask.execute(
						oneDestination.getString("url"),
						destinationLocationToUnzip,
						"" + number); // Start der AsyncTask
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
			}
		} else {
			if (BuildConfig.DEBUG) Log.i("Tourias", "Download abgeschlossen");
			try {
				// The main.tlc check only picks the log message; in both branches the tourId of
				// element 0 decides the next screen.
				File mainFile = new File(getFilesDir(), destinationExist.getJSONObject(0).getString("contentcode") + "/main.tlc");
				if (mainFile.exists()) {
					if (BuildConfig.DEBUG) Log.d("Tourias", "FILE EXPLORER " + destinationExist.getJSONObject(0).getString("contentcode") + "/main.tlc EXISTS");
					if (destinationExist.getJSONObject(0).getString("tourId").equals("destinations")) {
						switchDestination();
					} else {
						switchRZ();
					}
				} else {
					if (BuildConfig.DEBUG) Log.d("Tourias", "main.tlc NICHT VORHANDEN ich switche trotzdem");
					if (destinationExist.getJSONObject(0).getString("tourId").equals("destinations")) {
						switchDestination();
					} else {
						switchRZ();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Whole megabytes come from integer division, so 5,500,000 bytes shows as "5 MB".
	 */
	public void showProgress(int percentage, int downloadet_bytes, int overall_bytes)
	{
		progressText.setText(percentage + " %");
		package_download_progress_mb.setText((downloadet_bytes/1024/1024) + " MB" + " / " + overall_bytes/1024/1024 + " MB");
	}

	private void switchRZ() {
		startActivity(new Intent(this, TourActivity.class));
		finish();
	}

	private void switchDestination() {
		startActivity(new Intent(this, DestinationListActivity.class));
		finish();
	}


	/**
	 * Diese AsyncTask verarbeitet das Herunterladen der Download-URL's Dabei
	 * wird die .ZIP direkt entpackt
	 **/
	private class DownloadZipTask extends AsyncTask<String, Integer,String> {

		@Override
		protected void onPreExecute() {
			try {
				package_download_layout.setVisibility(View.VISIBLE);
				// A missing selected destination or a bad color string is swallowed, so the layout
				// still becomes visible with its default background.
				package_download_layout.setBackgroundColor(Color.parseColor("#" + MyApplication.getSelectedDestination().getHtml_color()));
			} catch (Exception e) {

			}
		}
		
		
		@Override
		protected String doInBackground(String... params) {
			if (BuildConfig.DEBUG) Log.i("Tourias","Start Download and Unzipping, url: " + params[0]	+ " destfolder: " + params[1] + " number: " + params[2]);
			int unzipCounter = 0;
			int content_length = 0;
			String url = params[0];
			String destfolder = params[1];
			currentUnzipLocation = destfolder;
			// Recorded before unzipping so onCancelled can tell whether main.tlc came from this
			// package and may be removed.
			mainExistsBeforeStart = new File(getFilesDir(), destfolder + "/main.tlc").exists();
			try { //URL Connection Start
				if (BuildConfig.DEBUG) Log.d("URL wird aufgerufen", url);
				URL link = new URL(url);
				URLConnection connection = link.openConnection();
				BufferedInputStream buffInputStream = new BufferedInputStream(connection.getInputStream());
				ZipInputStream zis = new ZipInputStream(buffInputStream);
				try {
					// This is the compressed size sent by the server, while progress counts
					// uncompressed bytes, so the counted total can pass it; when the size is
					// unknown, getContentLength gives -1 and percentages stay negative, so no
					// progress is published.
					content_length = connection.getContentLength();
					ZipEntry ze = null;
					while ((ze = zis.getNextEntry()) != null && ! userCancel) {
						Log.i("Tourias", "Unzipping: " + ze.getName());
						// unzipCounter carries the bytes written by earlier entries, keeping the
						// percentage cumulative over the whole package.
						unzipCounter += writeFile(ze,zis,destfolder,content_length,unzipCounter);
					}
				} finally {
					buffInputStream.close();
					zis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download or unzip cancels the task: onCancelled cleans up and closes the
				// screen instead of chaining to the next package.
				cancel(false);
			}

			// Returned even after cancel; a cancelled task runs onCancelled instead of
			// onPostExecute, so the chain stops.
			return params[2];
		}

		@Override
		protected void onProgressUpdate(Integer... percent) {
			super.onProgressUpdate(percent);
			int currentprogress = percent[0];
			int content_lenght = percent[1];
			int current_unzipped = percent[2];
			// When uncompressed bytes exceed the compressed length, the display is pinned at
			// "100%" and "N MB / N MB" rather than showing a percentage above 100.
			if(current_unzipped<=content_lenght)
			{
				progressText.setText(currentprogress + " %");
			}
			else
			{
				progressText.setText("100%");
			}
			if (current_unzipped<=content_lenght)
			{
				package_download_progress_mb.setText((current_unzipped/1024/1024) + " MB" + " / " + content_lenght/1024/1024 + " MB");
			}
			else
			{
				package_download_progress_mb.setText((content_lenght/1024/1024) + " MB" + " / " + content_lenght/1024/1024 + " MB");
			}
		}

		@Override
		protected void onPostExecute(String currentPackage_int) {
			
			// E.g. a result of "0" leads to package 1; once nextCount equals downloadcount,
			// startDestinationDownload switches screens.
			int nextCount = Integer.parseInt(currentPackage_int) + 1;
			synchronized (this) {
				try {
					// Warte 1000ms
					wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			startDestinationDownload(nextCount); // Downloade die nächste Destination

		}

		boolean mainExistsBeforeStart = false;
		String currentUnzipLocation;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (BuildConfig.DEBUG) Log.e("Tourias","Das jetzt löschen? - "+currentUnzipLocation+" main.tlc hatte esistiert? "+mainExistsBeforeStart);

			// Only a main.tlc created during this package is deleted; a file that existed before
			// the start is kept.
			if (new File(getFilesDir(), currentUnzipLocation + "/main.tlc").exists()) {
				if(!mainExistsBeforeStart) {
					new File(getFilesDir(), currentUnzipLocation + "/main.tlc").delete();
					if (BuildConfig.DEBUG) Log.e("Tourias","Main wieder gelöscht: - "+currentUnzipLocation+"/main.tlc  -  "+mainExistsBeforeStart);
				}
			}

			finish();
		}

		/**
		 * Writes one zip entry and returns the bytes written, or 0 for a directory entry, which
		 * the caller adds to its running total.
		 */
		private int writeFile(ZipEntry ze, ZipInputStream zis,String destfolder,int content_length,int unzipCounter) throws IOException {
			byte[] buffer = new byte[2048];
			final int bufferSize = buffer.length;
			int part = 0;
			try {
				String basefolder = getFilesDir() + "/" +destfolder+"/";
				File baseDir = new File(basefolder);
				// The canonical base keeps ".." or symlinks from moving the checked path away from
				// the real target.
				File file = new File(baseDir.getCanonicalPath(),ze.getName());

				// The entry must resolve inside the base folder, and the base folder inside the
				// files directory; a failing entry aborts the whole package.
				if (!isWithin(getFilesDir(), baseDir) || !isWithin(baseDir, file)) {
					throw new SecurityException("zip contains .. in path");
				}

				File file1 = new File(basefolder);
				if (!file1.exists()) {
					file1.mkdirs();
				}
				
				String filename = basefolder + ze.getName();
				
				if (ze.isDirectory()) {
					File folder = new File(filename);

					if (!folder.exists()) { // if folder not exists create it
						if (!folder.mkdirs()) {
							System.out.println("Problem creating Folder");
						}
					}
				} else {
					FileOutputStream fout = new FileOutputStream(new File(filename), false);
					BufferedOutputStream buffout = new BufferedOutputStream(fout);
					int len = 0;
					int percentage = 0;
					int current_percent = 0;
					int current_unzip = 0;
					try {
						while ((len = zis.read(buffer, 0, bufferSize)) != -1) {
							part += len;
							buffout.write(buffer, 0, len);
							current_unzip = unzipCounter+part;
							// E.g. 3 MB already written plus 1 MB of this entry against 8 MB
							// content length gives 50.
							percentage = (int) (((double) current_unzip / (double) content_length) * 100);
							// current_percent restarts at 0 for every entry, so the first chunk of
							// each later entry publishes again; within an entry, updates happen
							// only when the whole percentage rises.
							if (current_percent < percentage) {
								current_percent = percentage;
								publishProgress(percentage,content_length,current_unzip);
							}
						}
					} catch (IOException e) {
						// No truncated file is left behind.
						new File(filename).delete();
						throw e;
					} finally {
						buffout.close();
					}

					// Directory entries fall through to the final return with part still 0.
					return part;
				}
			} catch (Exception e) {
				if (BuildConfig.DEBUG) Log.e("Tourias","Error unzip ");
				e.printStackTrace();
				// A write error or a rejected entry path stops the package.
				throw e;
			}
			
			return part;

		}

		private boolean isWithin(File base, File file) throws IOException {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			// The separator suffix stops a sibling such as "files2" from passing as inside
			// "files"; equal paths count as inside.
			return path.equals(basePath) || path.startsWith(basePath + File.separator);
		}

	}

	private void stopDownload()
	{
		userCancel = true;
		// Sets the flag first so the unzip loop ends at the next entry even if the task has not
		// checked cancellation yet.
		mDownloadZipTask.cancel(true);
	}

	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// if no network is available networkInfo will be null
			if (networkInfo != null) {
				// isConnectedOrConnecting also returns true while a connection is still being set
				// up, so a download may start before the network is usable.
				return networkInfo.isConnectedOrConnecting();
			} else
				return false;
		} else
			return false;
	}
	
	/**
	 * Diese AsyncTask lädt das Download-JSON für einen manuell
	 * eingegebenen Content-Code und startet danach die Downloads
	 */
	private class ManualDestinationDownloadTask extends
			AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... param) {
			// Runs off the UI thread; the loader receives content code, offmaps, band id, tour
			// number and loader URL in that order.
			return MDTourDowloadJSONOffMapsLoader.getExistDownloadJsonForManualDL(
					param[0], param[1], param[2], param[3], param[4]);
		}

		@Override
		protected void onPreExecute() {
			try {
				package_download_layout.setVisibility(View.VISIBLE);
				package_download_layout.setBackgroundColor(Color.parseColor("#" + MyApplication.getSelectedDestination().getHtml_color()));
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (BuildConfig.DEBUG)
				Log.d("Tourias", result);
			// The request view is hidden before parsing, so it disappears even when parsing fails
			// and the screen closes.
			json_request_layout.setVisibility(View.INVISIBLE);
			analyseJsonStartDownload(result);
		}
	}
}
