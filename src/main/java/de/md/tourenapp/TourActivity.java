/*
 * Shows one selected tour in three tabs (route list, map, info) inside a drawer layout, after
 * checking that MyApplication holds both a destination and a tour; otherwise it sends the user to
 * the destination list. Tour data is read from a language-specific JSON file under the app's files
 * directory, in the folder language/destinationCode/tourId. fillListData parses its entries into
 * templist, and calculateMinMaxCoordinates derives a bounding box from them, while readPolyLine
 * parses the route line from the same file. The static position fields are filled asynchronously
 * from the fused location client, and userIsInArea tests them against the box for the analytics
 * event logged on each tab selection. At startup checkUpdate reads packageData.json and runs a
 * background request; a response offering downloads opens a dialog that hands it to
 * PackageDownloadActivity.
 */
package de.md.tourenapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.adapter.TourPagerAdapter;
import de.md.tourenapp.data.PoiBean;
import de.md.tourenapp.download.MDTourDowloadJSONLoader;
import de.md.tourenapp.download.PackageDownloadActivity;
import de.md.tourenapp.fragmente.BackStackFragment;
import de.md.tourenapp.fragmente.TourTabFragmentList;
import de.md.tourenapp.fragmente.TourTabFragmentMap;
import de.md.tourenapp.helper.MyExpandableListAdapter;
import de.md.tourenapp.helper.MyViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourActivity extends AppCompatActivity {
    /**
     * Supplies the tab fragments; the tab listener in init asks it for the fragment at a position
     * to notify it of entering or leaving.
     */
    TourPagerAdapter tourAdapter;
    MyViewPager mTabsViewPager;
    private DrawerLayout mDrawerLayout;
    //Navigation
    ExpandableListView expandableListView;
    /**
     * Group titles in the insertion order of expandableListDetail, so a group position indexes
     * both this list and the switch in onGroupClick.
     */
    List expandableListTitle;
    /**
     * A LinkedHashMap keeps its keys in insertion order, which fixes group positions 0 to 5 to the
     * order of the put calls in addDrawerItems.
     */
    LinkedHashMap expandableListDetail;
    MyExpandableListAdapter expandableListAdapter;
    /**
     * Built by shareFacebook and kept after the share dialog is shown.
     */
    SharePhotoContent sharePhotoContent;
    //firebase
    FirebaseAnalytics mFirebaseAnalytics;

    // Position:
    public static Double myPosition_lat, myPosition_lon;

    final String TAG = "MD-Touren";
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled by fillListData; getPoiList refills it only when it is empty, because fillListData
     * appends without clearing.
     */
    List<PoiBean> templist = new ArrayList<>();

    /**
     * Starts inverted (min at the largest value, max at the smallest), so the first point taken
     * replaces both. With no points it stays inverted, and userIsInArea then returns false.
     */
    public Double minLatitude = Double.MAX_VALUE;
    public Double maxLatitude = -Double.MAX_VALUE;
    public Double minLongitude = Double.MAX_VALUE;
    public Double maxLongitude = -Double.MAX_VALUE;
    
    /**
     * All setup lives in init, which can finish the activity before any layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        // Both selections are needed to build the tour file path. Returning here means no view,
        // field or listener below is set up for this instance.
        if (MyApplication.getSelectedDestination()==null ||MyApplication.getSelectedTour()==null){
            Log.w(TAG , "Destination nicht gesetzt weiter zur DestinationList");
            startDestinationList();
            return;
        }
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Records the screen name "Tour" for analytics, with no class override.
        mFirebaseAnalytics.setCurrentScreen(this , "Tour" , null);

        // The layout must be set before any findViewById call below, including those inside
        // addDrawerItems.
        setContentView(R.layout.tour);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        addDrawerItems();
        ImageView cancelButton4 = findViewById(R.id.cancelButton4);
        cancelButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawers();
            }
        });
        // An empty title leaves only the navigation icon and the menu on the toolbar.
        final Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.mipmap.pfeil_links);
        // Computes a SHA digest of each signing certificate of the package "de.md.tourenapp" and
        // logs it as Base64 under the tag "KeyHash:". If the package or the algorithm is not
        // found, the error is ignored and setup continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "de.md.tourenapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        // Routes the toolbar arrow through onBackPressed, so fragment back stacks are handled
        // before the activity itself.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The tabs are added in the order route, map, info, which gives positions 0, 1 and 2.
        // trackEvent maps these same positions to the names Route, Map and Info.
        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText(getString(R.string.route));

        TabLayout.Tab secondTab = tabLayout.newTab();
        secondTab.setText(getString(R.string.map));

        TabLayout.Tab thirdTab = tabLayout.newTab();
        thirdTab.setText(getString(R.string.info));

        tabLayout.addTab(firstTab);
        tabLayout.addTab(secondTab);
        tabLayout.addTab(thirdTab);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The first color is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#0B4B7C"), Color.parseColor("#ffffff"));

        mTabsViewPager = findViewById(R.id.pager);
        //  noinspection deprecation
        tourAdapter = new TourPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        // The adapter was created with the tab count, three.
        mTabsViewPager.setAdapter(tourAdapter);
        // Swiping the pager selects the matching tab. The tab listener below moves the pager when
        // a tab is clicked, so the two stay in sync in both directions.
        mTabsViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Starts an asynchronous update check; its result may open a dialog at any later time
        // while the activity is shown.
        checkUpdate();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                trackEvent(position);

                // Only map and list fragments are told they have been entered; any other fragment
                // type gets no call.
                final Fragment currentFragment = tourAdapter.getItem(position);
                if (currentFragment instanceof TourTabFragmentMap) {
                    ((TourTabFragmentMap) currentFragment).enterTabFragment();
                } else if (currentFragment instanceof TourTabFragmentList) {
                    ((TourTabFragmentList) currentFragment).enterTabFragment();
                }
                // Moves the pager when the selection comes from a tab click rather than a swipe.
                mTabsViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                // Tells the fragment at the old position that it is being left, before the newly
                // selected tab's fragment is entered.
                final Fragment currentFragment = tourAdapter.getItem(position);
                if (currentFragment instanceof TourTabFragmentMap) {
                    ((TourTabFragmentMap) currentFragment).leaveTabFragment();
                } else if (currentFragment instanceof TourTabFragmentList) {
                    ((TourTabFragmentList) currentFragment).leaveTabFragment();
                }
            }

            // Selecting the current tab again does nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Must run before trackEvent(0), because userIsInArea reads the bounding box that
        // fillListData computes.
        fillListData();

        // Runs before location() and before onResume resets the position. The UserInTargetArea
        // value therefore comes from the static position left by an earlier instance, or is false
        // when there is none.
        trackEvent(0); //Erster Screen ist Routenliste

        // Get the FusedLocationProviderClient
        mFusedLocationClient =  LocationServices.getFusedLocationProviderClient(getApplication());

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {

            // This is requested only when neither fine nor coarse location is held. location()
            // below then returns at once, and the position stays null.
            // One request for both: a second one while the first is pending would be ignored.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        }
        // Fetches the last known location asynchronously. It returns at once if no location
        // permission is held.
        location();

    }

    /**
     * offlinemapActive is a static field of TourTabFragmentList. Saving it in the bundle restores
     * it when the activity is recreated after the process was killed.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("MapStateList", TourTabFragmentList.offlinemapActive);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Writes the saved flag back into the static field before the fragments read it.
        TourTabFragmentList.offlinemapActive = savedInstanceState.getBoolean("MapStateList");
    }

    @Override
    protected void onResume() {
        // Clears the position on every resume, so userIsInArea reports false until the callback
        // below delivers a fresh location. Without permission it stays null.
        super.onResume();
        // Position
        myPosition_lat = null;
        myPosition_lon = null;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Same lookup as location(), but when there is no last location nothing is shown, so no
        // GPS dialog appears on resume.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            // Only latitude and longitude are kept; the copy into a new Location
                            // adds nothing beyond these two values.
                            Location mLastLocation = new Location("");
                            mLastLocation.setLatitude(location.getLatitude());
                            mLastLocation.setLongitude(location.getLongitude());
                            myPosition_lat = mLastLocation.getLatitude();
                            myPosition_lon = mLastLocation.getLongitude();
                        }
                    }
                });
    }

    /**
     * Only delegates. The position is cleared in onResume, not here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds six drawer groups with null child values. Their order defines the group positions
     * handled in onGroupClick.
     */
    private void addDrawerItems() {
        expandableListDetail = new LinkedHashMap();
        expandableListDetail.put(getString(R.string.all_destinations), null);
        expandableListDetail.put(getString(R.string.downloaded_destinations_menu), null);
        expandableListDetail.put(getString(R.string.privacy), null);
        expandableListDetail.put(getString(R.string.support), null);
        expandableListDetail.put(getString(R.string.app_review), null);
        expandableListDetail.put(getString(R.string.imprint), null);

        expandableListView = findViewById(R.id.navList);
        // Copies the keys into a list so a position can be looked up directly.
        expandableListTitle = new ArrayList(expandableListDetail.keySet());
        expandableListAdapter = new MyExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Cases 0 and 1 open the destination list and finish this activity; case 1 also
                // adds startDownloaded=true. Cases 2 and 5 open a page on top without finishing.
                // Cases 3 and 4 delegate to MyApplication with the application context. Any other
                // position does nothing.
                switch (groupPosition) {
                    case 0:
                        Intent intent = new Intent(TourActivity.this, DestinationListActivity.class);
                        //noinspection MagicConstant
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        Intent intent5 = new Intent(TourActivity.this, DestinationListActivity.class);
                        //noinspection MagicConstant
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent5.putExtra("startDownloaded", true);
                        startActivity(intent5);
                        finish();
                        break;
                    case 2:
                        Intent intent2 = new Intent(TourActivity.this, Datenschutz.class);
                        //noinspection MagicConstant
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                        break;
                    case 3:
                        MyApplication.startFeedback(false, getApplicationContext());
                        break;
                    case 4:
                        MyApplication.startRateApp(false, getApplicationContext());
                        break;
                    case 5:
                        Intent intent4 = new Intent(TourActivity.this, Impressum.class);
                        //noinspection MagicConstant
                        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent4);
                        break;
                }

                // Returning false leaves the click unconsumed, so the list still applies its
                // default group handling.
                return false;

            }

        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Shows the group title followed by the map value stored for that title, joined by
                // " -> ".
                Toast.makeText(
                        getApplicationContext(),
                        expandableListTitle.get(groupPosition)
                                + " -> "
                                + expandableListDetail.get(
                                expandableListTitle.get(groupPosition)), Toast.LENGTH_SHORT
                ).show();
                return false;
            }

        });
    }

    /**
     * Only delegates to the superclass, so configuration changes get default handling.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the burger item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.burger:
                // The drawer opens from the end edge; any other item goes to the superclass.
                mDrawerLayout.openDrawer(GravityCompat.END);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    /**
     * HANDLE BACK PRESS IN FRAGMENT
     */
    public void onBackPressed() {
        // If handleBackPressed returns false, the default back behavior runs, which finishes the
        // activity.
        if (!BackStackFragment.handleBackPressed(getSupportFragmentManager()))
            super.onBackPressed();
    }

    private void shareFacebook(){
        // Decodes a bundled drawable, wraps it as the only photo in the share content and opens
        // the platform share dialog for it.
        Bitmap image = BitmapFactory.decodeResource(getResources(),
                R.drawable.fb_linkpost);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(sharePhotoContent);
    }

    /**
     * Returns the same list object each time, so callers see any entries added to it later. An
     * empty list triggers one more parse attempt.
     */
    public List <PoiBean> getPoiList() {
        if (templist==null || templist.isEmpty()) {
            fillListData();
        }
        return templist;
    }

    /**
     * Appends one PoiBean per element of "entries". Missing text fields become "", missing
     * coordinates become 0.0, and mediafiles stays null without "medias". A JSONException stops
     * parsing at the failing entry and keeps the earlier ones; for example, if entry 3 fails,
     * entries 0 to 2 remain. The bounding box is recomputed in either case.
     */
    private void fillListData() {
        try {
            String loadJSONFromFile = loadJSONFromFile();
            // No readable tour file: the list stays empty.
            if (loadJSONFromFile == null) throw new JSONException("no tour file");
            JSONObject obj = new JSONObject(loadJSONFromFile);
            // Array einlesen
            JSONArray entries = obj.getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);

                // getString also returns number values as text, so a numeric waypointNumber or
                // distance is accepted.
                String waypointNumber = "";
                if (entry.has("waypointNumber"))
                    waypointNumber = entry.getString("waypointNumber");
                String distance = "";
                if (entry.has("distance"))
                    distance = entry.getString("distance");
                String title = "";
                // The isNull check skips an explicit JSON null value, so the flat title is used
                // instead.
                if (entry.has("tourEntryDescriptions") && !entry.isNull("tourEntryDescriptions") && entry.getJSONArray("tourEntryDescriptions").length() > 0){
                    JSONArray tourEntryDescriptions  = entry.getJSONArray("tourEntryDescriptions");
                    // A non-empty tourEntryDescriptions array takes precedence and only its first
                    // element's title is used, as is. The flat "title" field is the fallback and
                    // has its HTML markup stripped.
                    title = tourEntryDescriptions.getJSONObject(0).getString("title");
                }else if (entry.has("title"))
                    title = Html.fromHtml(entry.getString("title")).toString();

                // Coordinaten
                Double coord_lat = new Double(0.0);
                // Both coordinates stay 0.0 unless the entry provides them;
                // calculateMinMaxCoordinates treats a latitude of 0 as having no position.
                Double coord_lon = new Double(0.0);

                String poiDescription = "",  poiStreet = "", poiNumber = "", poiLocation ="", poiPhone = "", poiFax = "",  poiEmail = "", poiWeb = "";
                // When "medias" is present, the array has one slot per media object, and any slot
                // without a filename stays null. For example, medias [{filename:"a.jpg"},{}] gives
                // {"a.jpg", null}.
                String[] mediafiles = null;
                boolean poi = false;

                // The flag depends only on the presence of the "poi" key, so an empty poi object
                // still marks the entry as a POI.
                if (entry.has("poi")) {
                    poi = true;
                    JSONObject poi_object = entry.getJSONObject("poi");

                    if (poi_object.has("description"))
                        poiDescription = poi_object.getString("description");

                    if (poi_object.has("address")) {
                        JSONObject address = poi_object.getJSONObject("address");

                        if (address.has("street"))
                            poiStreet = address.getString("street");

                        if (address.has("number"))
                            poiNumber = address.getString("number");

                        if (address.has("location"))
                            poiLocation = address.getString("location");
                    }

                    if (poi_object.has("contact")) {

                        JSONObject contact = poi_object.getJSONObject("contact");

                        if (contact.has("phone"))
                            poiPhone = contact.getString("phone");

                        if (contact.has("fax"))
                            poiFax = contact.getString("fax");

                        if (contact.has("web"))
                            poiWeb = contact.getString("web");

                        if (contact.has("email"))
                            poiEmail = contact.getString("email");
                    }

                    //Mediadaten
                    if (poi_object.has("medias")) {
                        JSONArray medias = poi_object.getJSONArray("medias");
                        mediafiles = new String[medias.length()];
                        for (int m = 0; m < medias.length(); m++) {

                            JSONObject media = medias.getJSONObject(m);
                            if (media.has("filename")) {
                                String filename = media.getString("filename");
                                mediafiles[m] = filename;
                            }

                        }
                    }
                }

                if (entry.has("coordinates")) {

                    JSONObject coordinates = entry.getJSONObject("coordinates");

                    // getDouble also parses numeric strings. A value that is not a number throws
                    // and ends the whole parse at this entry.
                    if (coordinates.has("lat")) {
                        coord_lat = coordinates.getDouble("lat");
                    }

                    if (coordinates.has("lon")) {
                        coord_lon = coordinates.getDouble("lon");
                    }

                }

                // Arguments are passed in this order: title, waypoint number, description, street,
                // number, location, phone, fax, email, web, distance, lat, lon, POI flag, media
                // files.
                templist.add(
                        new PoiBean("" +
                                title, "" +
                                waypointNumber, "" +
                                poiDescription, "" +
                                poiStreet, "" +
                                poiNumber, "" +
                                poiLocation, "" +
                                poiPhone, "" +
                                poiFax, "" +
                                poiEmail, "" +
                                poiWeb, "" +
                                distance, coord_lat, coord_lon, poi, mediafiles));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, so the box always matches what templist holds now.
        calculateMinMaxCoordinates();
    }

    /**
     * Re-reads the tour file and flattens every part of polyline.coordinates into one line. Each
     * point is a two-element array with longitude first; for example, [[[11.1,47.2],[11.2,47.3]]]
     * gives LatLng(47.2,11.1) then LatLng(47.3,11.2). A JSON error returns the points added before
     * it, or none.
     */
    public PolylineOptions readPolyLine(){

        PolylineOptions polylineOptions = new PolylineOptions();

        String loadJSONFromFile = loadJSONFromFile();
        JSONObject obj = null;
        try {
            // No readable tour file: no polyline points.
            if (loadJSONFromFile == null) throw new JSONException("no tour file");
            obj = new JSONObject(loadJSONFromFile);

            // Array einlesen
            JSONArray polyline = obj.getJSONObject("polyline").getJSONArray("coordinates");
            for (int i = 0; i < polyline.length(); i++) {
                JSONArray polylineArray = polyline.getJSONArray(i);
                for (int j = 0; j < polylineArray.length(); j++) {
                    //Koordinaten
                    JSONArray koordArray = polylineArray.getJSONArray(j);
                    Double lat=0.0;
                    Double lon=0.0;
                    // Index 0 holds longitude and index 1 holds latitude, which is the reverse of
                    // the LatLng argument order.
                    lon = koordArray.getDouble(0);
                    lat = koordArray.getDouble(1);

                    polylineOptions.add(new LatLng(lat , lon));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return polylineOptions;

    }

    /**
     * Builds the path files/language/destinationCode/tourId plus a language file; for example,
     * "en", "X" and "42" give en/X/42/en_tour.json. Returns null if a required value is missing,
     * the file does not exist or reading fails.
     */
    private String loadJSONFromFile() {
        String json = null;

        if (MyApplication.getLanguage(this)!=null
                && MyApplication.getSelectedDestination()!=null
                && MyApplication.getSelectedDestination().getMpapi_destination_code()!=null
                && MyApplication.getSelectedTour().getTourId()!=null
                ){

            String language = MyApplication.getLanguage(this);
            String destinationCode = MyApplication.getSelectedDestination().getMpapi_destination_code() ;
            String mpapi_tour_id = MyApplication.getSelectedTour().getTourId();
            String folder = language + "/" + destinationCode + "/" + mpapi_tour_id;

            // Languages other than de, en and it fall back to de_tour.json inside that language's
            // own folder; for example, "fr" reads fr/…/de_tour.json.
            String locale = MyApplication.getLanguage(this);
            String file = "/de_tour.json";
            if (locale.equals("de"))
                file = "/de_tour.json";
            else if (locale.equals("en"))
                file = "/en_tour.json";
            else if (locale.equals("it"))
                file = "/it_tour.json";

            if (new File(getFilesDir(), folder + file).exists()) {
                try {
                    FileInputStream fis = new FileInputStream(new File(getFilesDir(), folder + file));
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // readLine drops line breaks and the lines are joined without them. For JSON
                    // this is harmless, because raw line breaks may only stand between tokens.
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    json = sb.toString();
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Uses the same folder as the tour file but a fixed file name, packageData.json, for every
     * language. Returns null under the same conditions.
     */
    private String loadPackageDataJSON() {
        String json = null;

        if (MyApplication.getLanguage(this) != null
                && MyApplication.getSelectedDestination() != null
                && MyApplication.getSelectedDestination().getMpapi_destination_code() != null
                && MyApplication.getSelectedTour().getTourId() != null
                ) {

            String language = MyApplication.getLanguage(this);
            String destinationCode = MyApplication.getSelectedDestination().getMpapi_destination_code();
            String mpapi_tour_id = MyApplication.getSelectedTour().getTourId();
            String folder = language + "/" + destinationCode + "/" + mpapi_tour_id;

            String file = "/packageData.json";

            if (new File(getFilesDir(), folder + file).exists()) {
                try {
                    FileInputStream fis = new FileInputStream(new File(getFilesDir(), folder + file));
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        sb.append(line);
                    }
                    json = sb.toString();
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    private void trackEventALT(int position){
        if (MyApplication.getSelectedTour()!=null && MyApplication.getSelectedTour().getExternalId()!=null && MyApplication.getSelectedDestination().getBand()!=null ){
            String tour_no = MyApplication.getSelectedTour().getExternalId().substring(MyApplication.getSelectedTour().getExternalId().length()-1);
        }
    }

    /**
     * Logs the event "Tour" plus the screen name: position 1 gives TourMap, 2 gives TourInfo, and
     * any other value gives TourRoute. The guard checks the tour's external id and the destination
     * band, while the logged tour number comes from getNumberDis.
     */
    private void trackEvent(int position) {
        if (MyApplication.getSelectedTour() != null && MyApplication.getSelectedTour().getExternalId() != null && MyApplication.getSelectedDestination().getBand() != null) {

            String screenName = "Route";
            if (position == 1)
                screenName = "Map";
            else if (position == 2)
                screenName = "Info";

            String band = MyApplication.getSelectedDestination().getBand();
            String tour_no = MyApplication.getSelectedTour().getNumberDis();

            Bundle bundle = new Bundle();
            bundle.putString("Band_id", band);
            bundle.putString("Tour_no", tour_no);
            bundle.putBoolean("Offmaps", TourTabFragmentList.offlinemapActive);
            // Reflects the last known position at the moment of the call; it is false while that
            // position is unknown.
            bundle.putBoolean("UserInTargetArea", userIsInArea());

            // mFirebaseAnalytics is set at the start of init, before the first trackEvent call.
            mFirebaseAnalytics.logEvent("Tour" + screenName, bundle);
        }
    }

    /**
     * Returns false when the position is unknown. It also returns false when the box cannot be
     * built, because LatLngBounds rejects a southwest latitude above the northeast one, as happens
     * with an empty list. With latitude 47.1 to 47.3 and longitude 11.0 to 11.4, the position
     * 47.2/11.2 returns true and 47.5/11.2 returns false.
     */
    private boolean userIsInArea(){

        if (myPosition_lat==null|| myPosition_lon==null)
            return false;

        LatLng latLng = new LatLng(myPosition_lat, myPosition_lon);

        LatLngBounds latLngBounds = null;
        try {
            latLngBounds = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
            if (latLngBounds.contains(latLng)) {
                return true;
            } else {
                return false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every entry with a position counts here, POI or not. An entry without coordinates keeps
     * lat/lon 0.0 and is left out, as the tabs' markers leave it out. For example, entries at lat
     * 47.1 and 47.3 plus one without coordinates give minLatitude 47.1.
     */
    private void calculateMinMaxCoordinates(){

        // The reset keeps a repeated call from retaining extremes from an earlier list.
        minLatitude = Double.MAX_VALUE;
        maxLatitude = -Double.MAX_VALUE;
        minLongitude = Double.MAX_VALUE;
        maxLongitude = -Double.MAX_VALUE;
        for (int z = 0 ; z<templist.size() ; z++) {
            // The filter tests latitude alone, so an entry with a latitude but no longitude is
            // counted with longitude 0.
            if (templist.get(z).getPoiLat() == 0) continue;
            minLatitude = Math.min(minLatitude, templist.get(z).getPoiLat());
            minLongitude = Math.min(minLongitude, templist.get(z).getPoiLon());
            maxLatitude = Math.max(maxLatitude, templist.get(z).getPoiLat());
            maxLongitude = Math.max(maxLongitude, templist.get(z).getPoiLon());
        }
    }

    //UPDATE
    private void checkUpdate(){

        // version stays null on any failure, including a missing packageData.json or a missing
        // "version" key, and is then sent as null.
        String version = null;
        try {
            String loadJSONFromFile = loadPackageDataJSON();
            JSONObject obj = new JSONObject(loadJSONFromFile);
            version  = obj.getString("version");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parameters are, in order, the tour id, the local version and the loader URL from
        // resources, matching the indices used in doInBackground.
        if(MyApplication.getSelectedTour()!=null){

            String[] params = {MyApplication.getSelectedTour().getTourId(), version, getString(R.string.manuel_destination_loader_url)};
            new ManualDestinationDownloadTask().execute(params);
        }
    }

    /**
     * Holds the last response that offered an update. startDownload forwards it, so it must be set
     * before the dialog's update button can be pressed.
     */
    String jsonUpdateRespose;
    /**
     * Called on the main thread from onPostExecute. A response that is not valid JSON is logged
     * and ignored.
     */
    private void analyseJsonStartDownload(String response){

        try {
            JSONObject obj = new JSONObject(response);
            // Only a response containing "downloads" offers an update. The raw response is kept
            // for startDownload.
            // A screen the user has left shows no offer; its window is gone.
            if (obj.has("downloads") && !isFinishing() && !isDestroyed()) {
                jsonUpdateRespose = response;
                showPopupMenu();
            }else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Passes the raw response under "customer_order_json" and finishes this activity, so back does
     * not return to the old tour data.
     */
    void startDownload (){
        Intent intent = new Intent(this, PackageDownloadActivity.class);
        intent.putExtra("customer_order_json", jsonUpdateRespose);
        startActivity(intent);
        finish();
    }

    /**
     * The update button starts the download; cancel only closes the dialog and leaves the current
     * tour data in place.
     */
    public void showPopupMenu(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getText(R.string.update));
        builder.setMessage(getText(R.string.update_message));

        builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener()    // LISTENER
        {
            public void onClick(DialogInterface dialog, int which)
            {
                startDownload();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()    // LISTENER
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns true when the package manager finds an installed application with the package name
     * "com.facebook.katana", and false otherwise.
     */
    public boolean isAppInstalled() {
        try {
            getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Like the lookup in onResume, but when no last location exists and the GPS provider is
     * disabled, it offers to open the settings. A null location with GPS enabled shows nothing.
     */
    public void location(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location != null) {
                            Location mLastLocation = new Location("");
                            mLastLocation.setLatitude(location.getLatitude());
                            mLastLocation.setLongitude(location.getLongitude());
                            myPosition_lat = mLastLocation.getLatitude();
                            myPosition_lon = mLastLocation.getLongitude();
                        } else{
                            // Alert Dialogbox GPS OFF
                            LocationManager lm = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);
                            boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

                            if(!gps_enabled)
                                buildAlertMessageNoGps();
                        }

                    }
                });
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only its two buttons close it. It is
     * built with the platform AlertDialog rather than the AppCompat one.
     */
    private void buildAlertMessageNoGps() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // The message is wrapped in bold markup and rendered through Html.fromHtml.
        builder.setMessage( Html.fromHtml("<b>" + getString(R.string.location_services_disabled) + "<b>"))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(@SuppressWarnings("unused")final DialogInterface dialog,@SuppressWarnings("unused") final int id) {
                                // Opens the system location settings screen; the dialog then
                                // closes as usual after a button press.
                                Intent intent2 =  new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent2);
                            }
                        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
            }
        });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * AsyncTask um JSON-Datei aus dem Internet zu laden
     */
    private class ManualDestinationDownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPostExecute(String result) {
            // A null result from the loader is ignored, so no dialog appears.
            if (result!=null) {
                analyseJsonStartDownload(result);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and gets the tour id, the version and the URL in that order
            // from checkUpdate.
            return MDTourDowloadJSONLoader.getExistDownloadJsonForManualDL(params[0], params[1], params[2]);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * The flags and finish() keep this activity from staying behind the destination list, so back
     * does not return to a screen with no tour selected.
     */
    private void startDestinationList() {
        Intent intent = new Intent(this, DestinationListActivity.class);
        //noinspection MagicConstant
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
