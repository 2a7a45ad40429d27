/*
 * Shows the tour list of the selected destination, with a side drawer of app-wide actions.
 * onCreate starts two deep-link lookups, Branch and Firebase Dynamic Links, and each callback may
 * set the language and selected destination from the link's last two path segments before calling
 * init(). init() builds the screen only once MyApplication holds a selected destination, so it can
 * run up to twice, each time rebuilding the layout. Tours come from loadJSONFromFileOrAsset
 * through getListData into the list adapter. List row 1 leads to favorites or the camera-gated
 * barcode scanner, whose result goes on to a download screen.
 */
package de.md.tourenapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.md.tourenapp.adapter.CustomListAdapterDis;
import de.md.tourenapp.data.TourBean;
import de.md.tourenapp.download.BarcodePoiDownloadActivity;
import de.md.tourenapp.helper.CircleImageView;
import de.md.tourenapp.helper.MyExpandableListAdapter;
import de.md.tourenapp.helper.PrefManager;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationDetailActivity extends AppCompatActivity {
	List<TourBean> tourenListe = null;
	CustomListAdapterDis adapter;
	public ListView listView;
	/**
	 * Static, so it keeps the last destination's colour; init only overwrites it when the
	 * destination has an HTML colour.
	 */
	public static String color;
	private ArrayAdapter<String> mAdapter;
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private String band;
	/**
	 * Tags the camera permission request so onRequestPermissionsResult can tell its answer apart
	 * from others.
	 */
	private static final int PERMISSION_REQUEST_CODE=4564;
	final String TAG="MD-Touren";

	private FirebaseAnalytics mFirebaseAnalytics;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w(TAG,"onCreate called");
		super.onCreate(savedInstanceState);
		tourenListe = null;
		mFirebaseAnalytics= FirebaseAnalytics.getInstance(this);
		mFirebaseAnalytics.setCurrentScreen(this, "DestinationDetail", null);

		// branch.io
		Branch.getInstance().disableTracking(true);
		// Runs when Branch has resolved the launch intent's data; on success it may route to the
		// list, then applies the link and calls init().
		Branch.sessionBuilder(this).withCallback(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams, BranchError error) {
				if (error == null) {
					String nonBranchLink = referringParams.optString("+non_branch_link", null);
					// A plain URL routed through Branch opens the destination list unless the
					// Firebase callback has already flagged this launch as its own link;
					// processing still continues below.
					if (nonBranchLink != null && !isFirebaseDeeplink)
					{
						startDestinationList();
					}
					boolean isSession=false;
					// parseBoolean gives true only for "true" in any case, so any other text
					// leaves isSession false.
					String isSessionParam = referringParams.optString("+is_first_session","");
					if (!isSessionParam.isEmpty()) {
						try {
							isSession = Boolean.parseBoolean(isSessionParam);
						}
						catch (Exception e)
						{
							Log.e(TAG,"Exception on parsing isSessionParam: "+isSessionParam);
						}
					}
					Log.e(TAG,"isSession: "+isSession);
					String url = referringParams.optString("$canonical_url","");
					Log.e(TAG,"url: "+url);
					Uri deepLink=Uri.parse(url);
					// Branch events are split by first session versus reopen inside
					// handleDeepLink.
					handleDeepLink(deepLink,true,isSession);
					init();

				} else {
					Log.e(TAG, "branch error:"+error.getMessage());
				}
			}
		}).withData(this.getIntent().getData()).init();

		// With no dynamic link in the intent the success data is null; handleDeepLink ignores a
		// null Uri. Both success and failure call init(), so the screen still appears when a
		// destination was selected earlier.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
					@Override
					public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
						Uri deepLink = null;
						if (pendingDynamicLinkData != null) {
							deepLink=pendingDynamicLinkData.getLink();
							// Read by the Branch callback so the same launch does not also jump to
							// the destination list.
							isFirebaseDeeplink=true;
						}
						Log.i(TAG, "deepLink: "+deepLink);
						handleDeepLink(deepLink,false,false);
						init();
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						Log.w(TAG, "getDynamicLink:onFailure", e);
						init();
					}
				});
	}

	/**
	 * Written only by the Firebase success callback and read by the Branch callback.
	 */
	boolean isFirebaseDeeplink=false;
	/**
	 * Uses the last two path segments as language and band name. For example, a path of
	 * /tours/en/bandname gives language "en" and destination "bandname". Links with fewer than two
	 * segments change nothing.
	 */
	private void handleDeepLink(Uri deepLink, boolean isBranch, boolean isSession)
	{
		if (deepLink != null) {
			List<String> segments = deepLink.getPathSegments();
			Log.i(TAG, "deepLink segmenzanzahl: "+segments.size());
			if (segments.size() > 1) {
				final String directDestination = segments.get(segments.size() - 1);
				String directLanguage = segments.get(segments.size() - 2);
				Bundle options = new Bundle();
				options.putString("Band_id", directDestination);
				options.putString("Lang",directLanguage);
				mFirebaseAnalytics.logEvent("OpenByDynamicLink",options);
				// Only Branch links get the extra first-session or reopen event; Firebase links
				// log just OpenByDynamicLink.
				if (isBranch) {
					if (isSession) {
						mFirebaseAnalytics.logEvent("OpenByDynamicLinkFistSession", options);
					} else {
						mFirebaseAnalytics.logEvent("OpenByDynamicLinkOpen", options);
					}
				}
				// firstTimeLaunch auf false setzen und Sprache setzen
				PrefManager prefManager = new PrefManager(this.getApplicationContext());
				MyApplication.setLanguage(this.getApplicationContext(), directLanguage);
				MyApplication.getLanguage(this.getApplicationContext());
				// Marks the first-launch flow as done, since a deep link skips it.
				prefManager.setFirstTimeLaunch(false);
				Log.i(TAG, "Destination_detail -  directDestination: " + directDestination + " -  directLanguage: " + directLanguage);

				// Destination laden, die zum Bandnamen passt
				MyApplication.setSelectedDestination(MyApplication.getDestinationBeanByBandName(getApplicationContext(), directDestination));

			}
		}
	}

	/**
	 * Builds the whole screen; it needs a selected destination and returns without a layout
	 * otherwise, leaving a later callback to try again.
	 */
	private void init() {
		Log.w(TAG,"init called");
		// Ohne gesetzte Destination wird nichts angezeigt
		if (MyApplication.getSelectedDestination() == null) {
			Log.w(TAG,"Destination noch nicht gesetzt");
		} else {
			setContentView(R.layout.destination_detail);

			mDrawerList =  findViewById(R.id.navList);
			mDrawerLayout =  findViewById(R.id.drawer_layout);
			addDrawerItems();

			ImageView cancelButton2=(ImageView) findViewById(R.id.cancelButton2);
			cancelButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					mDrawerLayout.closeDrawers();
                }
            });

			MyApplication.getLanguage(this);
			TextView tv = (TextView) findViewById(R.id.textView);
			String cover=getString(R.string.cover);
			tv.setText(cover);

			addDrawerItems();

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.mipmap.pfeil_links);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// Lets the layout extend under the status bar; together with clearing the translucent
			// flag and a transparent status bar colour, content shows through it.
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
			getWindow().setStatusBarColor(Color.TRANSPARENT);

			// CircleImageView reads its colour from the static farbe field, so the destination
			// colour must be set before the view draws.
			final CircleImageView dummyCircle = (CircleImageView)findViewById(R.id.view);
			if (MyApplication.getSelectedDestination().getHtml_color() != null ) {
				CircleImageView.farbe = "#"+MyApplication.getSelectedDestination().getHtml_color();
				color="#"+MyApplication.getSelectedDestination().getHtml_color();
			}

			// Must run after the selected destination is known, because the tours file name is
			// built from its band.
			tourenListe = getListData();

			listView = (ListView) findViewById(R.id.listViewMain);

			adapter = new CustomListAdapterDis(DestinationDetailActivity.this, tourenListe);
			listView.setAdapter(adapter);
            // The list stays unclickable until the two-second timer below enables it.
            listView.setEnabled(false);

			// nach zwei Sekunden Kreis neu zeichnen und Liste freigeben
            Thread timer = new Thread() {
                public void run() {
                    try {
                        sleep(2000);
                    } catch (InterruptedException e) {
                    } finally {
                        runOnUiThread(new Runnable() {
                            public void run() {

								CircleImageView dummyCircle = (CircleImageView)findViewById(R.id.view);

								CircleImageView.farbe = "#FFFFFF";
                                dummyCircle.drawCircle();

								TextView tView = (TextView) findViewById(R.id.textView);
								tView.setVisibility(View.INVISIBLE);

								ListView listView = (ListView) findViewById(R.id.listViewMain);
								listView.setEnabled(true);

                                // Goes through the activity field, not the local listView above,
                                // to reach the adapter set in init.
                                CustomListAdapterDis adapterDummy = (CustomListAdapterDis) DestinationDetailActivity.this.listView.getAdapter();
                                adapterDummy.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };

            timer.start();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// Favoriten anzeigen, falls vorhanden, sonst Scanner starten
					if(position == 1){
						if (Favorites.extistsFavorites(getApplicationContext())) {
							startFavoritesList();
						}
						else {
							startScanner();
						}

					}
					// getting listitem
					TourBean tourenBean = (TourBean) listView.getItemAtPosition(position -2);
					if (tourenBean != null) {

						MyApplication.setSelectedTour(tourenBean);
						Intent detailIntent = new Intent(listView.getContext(), TourSummery.class);
						startActivity(detailIntent);
					}
				}

			});

		}
	}

	/*
	 *
	 * Toutenliste befüllen
	 */
	private List<TourBean> getListData() {
		// Parses the tours JSON into TourBeans sorted by tour number. A missing required key (id,
		// externalId, tourDescriptions, title, description, transportations) throws JSONException,
		// which is caught outside the loop, so tours after the bad one are dropped and the earlier
		// ones are kept.
		List<TourBean> list = new ArrayList<TourBean>();
		try {
			String json = loadJSONFromFileOrAsset();
			// No tours file, downloaded or bundled: the list has no tours.
			if (json == null) return list;
			JSONObject main_object = new JSONObject(json);
			JSONArray toursJSONArray = main_object.getJSONArray("tours");

			for ( int i = 0; i < toursJSONArray.length(); i++ ) {

				JSONObject tourJSONObject = toursJSONArray.getJSONObject( i );
				String id = tourJSONObject.getString( "id" );

				String externalId = tourJSONObject.getString("externalId");
				JSONObject tourDescriptionsJSONObject = tourJSONObject.getJSONObject("tourDescriptions");
				// für Anzeige in der Liste
				String tourNumberString = "";
				// Only an id with exactly three underscore parts gives a display number, e.g.
				// "a_b_7" gives "7"; any other shape leaves it empty.
				String[] externalIdArray = externalId.split( "_" );

				if (externalIdArray.length == 3)
				{
					 tourNumberString = externalIdArray[2];
				}


				String title = tourDescriptionsJSONObject.getString( "title" );
				String teaser = "";
				if (tourDescriptionsJSONObject.has("teaser")) {
					teaser = tourDescriptionsJSONObject.getString("teaser");
				}
				String description = tourDescriptionsJSONObject.getString( "description" );

				JSONObject tourInfoJSONObject = null;
				if (tourDescriptionsJSONObject.has("tourInfo")) {
					tourInfoJSONObject = tourDescriptionsJSONObject.getJSONObject("tourInfo");
				}
				String totalDwellTime = "";
				String travelDistance = "";
				// Missing cost, equipment and watchout default to a single space, while missing
				// dwell time and distance default to empty.
				String cost = " ";
				String equipment = " ";
				String watchout = " ";
				if (tourInfoJSONObject != null) {
					if (tourInfoJSONObject.has("totalDwellTime")) {
						totalDwellTime = tourInfoJSONObject.getString("totalDwellTime");
					}
					if (tourInfoJSONObject.has("travelDistance")) {
						travelDistance = tourInfoJSONObject.getString("travelDistance");
					}
					if (tourInfoJSONObject.has("cost")) {
						cost = tourInfoJSONObject.getString("cost");
					}
					if (tourInfoJSONObject.has("equipment")) {
						equipment = tourInfoJSONObject.getString("equipment");
					}
					if (tourInfoJSONObject.has("watchout")) {
						watchout = tourInfoJSONObject.getString("watchout");
					}
				}


				int tourNumber = 0;
				if (tourJSONObject.has("tourNumber")) {
					tourNumber = tourJSONObject.getInt("tourNumber");
				}
				else {
					try {
						Log.d("MPTA: ", "tourNumber nicht vorhanden, verwenden aus externalId");
						tourNumber = Integer.parseInt(tourNumberString);
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}

				JSONArray transportationsJSONArray = tourJSONObject.getJSONArray("transportations");
				String transportations[] = new String[transportationsJSONArray.length()];
				for (int j=0; j < transportationsJSONArray.length(); j++) {
					transportations[j] = transportationsJSONArray.getString(j);
					Log.d("MPTA", "transportation: "+transportations[j]);
				}


				TourBean tourBean = new TourBean(
						externalId+"",
						id+"",
						tourNumberString+"",
						title+"",
						totalDwellTime+"",
						travelDistance+"",
						teaser+"",
						cost+"",
						equipment+"",
						watchout+"",
						description,
						tourNumber,
						transportations
				);

				list.add(tourBean);
				Log.d("TAG", list.toString());

			}
		} catch (JSONException e){
			e.printStackTrace();
		}


		Log.d("TAG", list.toString());
		// Ascending by tourNumber; Collections.sort is stable, so tours with equal numbers, such
		// as several 0s, keep their file order.
		Collections.sort(list, new Comparator<TourBean>() {
			@Override
			public int compare(TourBean o1, TourBean o2) {
				if (o1.getTourNumber() > o2.getTourNumber()) {
					return 1;
				}
				else if (o1.getTourNumber() < o2.getTourNumber()) {
					return -1;
				}
				else {
					return 0;
				}
			}
		});

		return list;

	}

	/*
	*
	* JSONData laden
	*/
	private String loadJSONFromFileOrAsset() {
		// Prefers a downloaded file under internal storage and falls back to the bundled asset of
		// the same name. Returns null when the asset cannot be opened or the downloaded file
		// cannot be read.
		String json = null;
		try {
			String folder = MyApplication.getLanguage(this)+"/destinations";
			String fileName="de_" + MyApplication.getSelectedDestination().getBand().toLowerCase() + "_tours.json";
			String language = MyApplication.getLanguage(this);
			// Only "en" and "it" get their own prefix; any other language keeps the "de_" name,
			// while the folder still uses that language. For example, language "fr" with band
			// "Foo" gives fr/destinations/de_foo_tours.json.
			if (language.equals("de")) {
				fileName="de_" + MyApplication.getSelectedDestination().getBand().toLowerCase() + "_tours.json";
			}
			else if (language.equals("en")) {
				fileName="en_" + MyApplication.getSelectedDestination().getBand().toLowerCase() + "_tours.json";
			}
			else if (language.equals("it")) {
				fileName="it_" + MyApplication.getSelectedDestination().getBand().toLowerCase() + "_tours.json";
			}
            File file = new File(this.getFilesDir(), folder + "/" + fileName);
            if (!file.exists() ) {

                // A missing asset throws IOException, which the outer catch turns into a null
                // result.
                InputStream is = getAssets().open(fileName);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
                return json;
            }
			// Heruntergeladene Tourenliste aus dem internen Speicher lesen
			try {
				FileInputStream fis = new FileInputStream(file);
				InputStreamReader inputStreamReader = new InputStreamReader(fis);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				StringBuilder stringBuilder = new StringBuilder();
				String destinationLine = bufferedReader.readLine();
				while (destinationLine != null) {
					stringBuilder.append(destinationLine);
					destinationLine = bufferedReader.readLine();

				}
				json = stringBuilder.toString();
				bufferedReader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				// Error occurred when reading the file.
				ex.printStackTrace();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	/**
	 * Sets or clears the given bits in the window's layout flags and reapplies the attributes;
	 * other flags are untouched.
	 */
	public static void setWindowFlag(Activity activity, final int bits, boolean on) {
		Window win = activity.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	MyExpandableListAdapter expandableListAdapter ;
	ExpandableListView expandableListView;
	List expandableListTitle;
	LinkedHashMap expandableListDetail;
	/*
	Einträge des Navigations-Drawers
	 */
	private void addDrawerItems() {
		// LinkedHashMap keeps insertion order, so the title list built from its keys matches the
		// group positions 0 to 5 in the click switch below. Every entry has null children, so the
		// groups act as plain menu rows.
		expandableListDetail = new LinkedHashMap();
		List<String> destList = new ArrayList<String>();

		expandableListDetail.put(getString(R.string.all_destinations), null);

		expandableListDetail.put(getString(R.string.downloaded_destinations_menu), null);

		expandableListDetail.put(getString(R.string.privacy), null);

		expandableListDetail.put(getString(R.string.support), null);

		expandableListDetail.put(getString(R.string.app_review), null);

		expandableListDetail.put(getString(R.string.imprint), null);


		expandableListView =  findViewById(R.id.navList);
		expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());

		expandableListAdapter = new MyExpandableListAdapter(this, expandableListTitle, expandableListDetail);
		expandableListView.setAdapter(expandableListAdapter);

		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				// 0 opens all destinations and finishes this screen; 1 opens the same list with
				// startDownloaded set; 2 and 5 open the privacy and imprint screens; 3 and 4 go to
				// feedback and app rating.
				switch (groupPosition) {
					case 0:
						Intent i = new Intent(DestinationDetailActivity.this, DestinationListActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						finish();
						break;
					case 1:
						Intent i2 = new Intent(DestinationDetailActivity.this, DestinationListActivity.class);
						i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						i2.putExtra("startDownloaded", true);
						startActivity(i2);
						break;
				case 2:
					Intent iPrivacy = new Intent(DestinationDetailActivity.this, Datenschutz.class);
					iPrivacy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(iPrivacy);
					break;
				case 3:
					MyApplication.startFeedback(false, getApplicationContext());
					break;
				case 4:
					MyApplication.startRateApp(false, getApplicationContext());
					break;
				case 5:
					Intent iImpressum = new Intent(DestinationDetailActivity.this, Impressum.class);
					iImpressum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(iImpressum);
					break;
					default:

				}
				// Returning false leaves the ExpandableListView's default group handling in place
				// after the action.
				return false;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
										int childPosition, long id) {
				Toast.makeText(
						 getApplicationContext(),
						  expandableListTitle.get(groupPosition) + " -> "
								+ expandableListDetail.get(
								expandableListTitle.get(groupPosition)),
						Toast.LENGTH_SHORT
				).show();
				return false;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reads the selected destination, so the options menu is only safe to build once a
		// destination is set.
		band = MyApplication.getSelectedDestination().getBand();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.burger:
				// Opens the drawer from the end edge, where the layout's drawer panel is expected.
				mDrawerLayout.openDrawer(Gravity.END);
				return true;
			case R.id.barcode_scanner:
				startScanner();
				return true;
			case android.R.id.home:
				// When this screen is the task's root, for example after a deep-link launch, Up
				// goes to the destination list instead of closing the app.
				if (!isTaskRoot()) {
					return super.onOptionsItemSelected(item);
				}
				else {
					startDestinationList();
					return true;
				}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adapter is null until init has built the list; refreshing on resume shows changes made
		// on screens opened from here.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onBackPressed() {
		// isTaskRoot is true when no activity sits below this one in its task, so Back would
		// otherwise leave the app.
		if (!isTaskRoot()) {
			// Falls nicht Root dann zurück in activity stack
			super.onBackPressed();
		}
		else {
			// Anonsten zur Liste
			startDestinationList();
		}
	}

	private void startDestinationList(){
		// CLEAR_TOP reuses an existing list activity in the task and removes the activities above
		// it.
		Intent i2 = new Intent(this, DestinationListActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i2);
	}
	private void startDestinationLDetail(){
		Intent i2 = new Intent(this, DestinationDetailActivity.class);
		i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i2);
	}
	private void startFavoritesList() {

		// Clears the cached barcode POI list so the list screen loads fresh data; the favorites
		// flag is passed as the string "true".
		MyApplication.setBarcodePoiList(null);
		Intent barcodePoiListIntent = new Intent(this, ListBarcodePoiActivity.class);
		barcodePoiListIntent.putExtra("favorites_only", "true");
		startActivity(barcodePoiListIntent);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to the default handling.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if(result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
				// Passes the scanned text with the current language and band so the download
				// screen can resolve the POI for this destination.
				Intent barcodePoiDownloadIntent =  new Intent(this, BarcodePoiDownloadActivity.class);
				barcodePoiDownloadIntent.putExtra("barcode",result.getContents());
				barcodePoiDownloadIntent.putExtra("language", MyApplication.getLanguage(this));
				barcodePoiDownloadIntent.putExtra("band", MyApplication.getSelectedDestination().getBand());
				startActivity(barcodePoiDownloadIntent);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

	private void startScanner() {
		// Without camera permission it only asks for it; onRequestPermissionsResult calls this
		// method again on a grant, and that second call passes the check and starts the scan.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
		}
		else {
			Bundle options = new Bundle();
			options.putString("Band_id", MyApplication.getSelectedDestination().getBand());
			mFirebaseAnalytics.logEvent("BarcodeScanner",options);
			new IntentIntegrator(this).initiateScan();
		}
	}
	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   final String permissions[],
										   final int[] grantResults) {
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );

		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				// An empty result array means the request was interrupted; a denial does nothing
				// further.
				if ((grantResults.length > 0)
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// Permission granted, start the scanner
					startScanner();
				}
				break;
			default:
				break;
		}
	}

}
