/*
 * Hosts the destination screen: a two-page pager with tabs for all destinations and for downloaded
 * tours, a search field that filters the main list, and a navigation drawer with language,
 * privacy, support, rating and imprint entries. The destination lists are built lazily from a
 * per-language destinations JSON, read from internal storage or else from the bundled assets. For
 * each destination that has a local folder, a tours JSON is read, and only tours whose folders
 * exist are listed. At startup an update check sends the local package version to a remote loader
 * on a background task; if the reply has downloads, the screen offers to open the package download
 * screen. A rating prompt chain opens when the stored start counter is exactly 5.
 */
package de.md.tourenapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.adapter.DestinationListAdapter;
import de.md.tourenapp.data.DestinationBean;
import de.md.tourenapp.download.MDTourDowloadJSONLoader;
import de.md.tourenapp.download.PackageDownloadActivity;
import de.md.tourenapp.helper.DestinationPagerAdapter;
import de.md.tourenapp.helper.MyExpandableListAdapter;
import de.md.tourenapp.helper.MyViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DestinationListActivity extends AppCompatActivity {
    MyExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    /**
     * Drawer groups mapped to their child entries, filled in addDrawerItems, where the insertion
     * order fixes the group positions that the click listeners switch on.
     */
    LinkedHashMap expandableListDetail;
    List expandableListTitle;

    MyViewPager viewPager;
    String[] value = {"Destinations update", "Abbrechen"};

    /**
     * Every destination from the destinations JSON, in file order except for the reordering in
     * moveEurrDestioanatTopOfList. Beans here carry an empty path and size.
     */
    List<DestinationBean> availableDestinations = new ArrayList<>();

    /**
     * One entry per downloaded tour, not per destination, carrying the tour title, its folder path
     * and a formatted size.
     */
    List<DestinationBean> downloadedDestinations = new ArrayList<>();

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ArrayAdapter<String> mAdapter;

    /**
     * Set from the startDownloaded extra only on a fresh start. When true, the pager opens on the
     * downloads page.
     */
    boolean startwithDownloaded = false;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Raw reply of the update check, kept from analyseJsonStartDownload until the user confirms
     * the dialog and it is handed to the download screen.
     */
    String jsonUpdateRespose;
    /**
     * Band of the destination currently being processed in getListData. loadJSONFromAssetTour
     * reads it to build the tours file name, so it must be set before that call.
     */
    String band;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before the layout is inflated; its return value is not used here.
        MyApplication.getLanguage(DestinationListActivity.this);

        setContentView(R.layout.activity_main);
        // Extras are read only when there is no saved state, so a recreated activity keeps
        // startwithDownloaded at false.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                startwithDownloaded = extras.getBoolean("startDownloaded",false);
            }
        }


        mDrawerList = (ListView)findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);


        addDrawerItems();

        ImageView cancelButton = (ImageView) findViewById(R.id.cancelButton);

        // The drawer's own cancel icon closes every open drawer.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // The home button shows the burger icon. Its tap reaches onOptionsItemSelected, which
        // opens the drawer.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.mipmap.burger);




        // Tabs
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.all_destinations)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.downloaded_destinations)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The first color applies to unselected tab text, the second to the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#0B4B7C"), Color.parseColor("#ffffff"));

        viewPager =  findViewById(R.id.pager);

        // The pager adapter receives the tab count, 2 here.
        final DestinationPagerAdapter adapter = new DestinationPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swipes in the pager update the selected tab. The other direction, from tab tap to page,
        // is wired by the tab listener further down.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));



        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // When opening on the downloads page, no screen is reported here; otherwise the list
        // screen is reported.
        if (startwithDownloaded){
            viewPager.setCurrentItem(1);
        } else {
            mFirebaseAnalytics.setCurrentScreen(this, "DestinationList", null /* class override */);
        }

        //Search
        SearchView simpleSearchView= findViewById(R.id.search_view); // inititate a search view
        EditText searchEditText = simpleSearchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.gray));
        searchEditText.setHintTextColor(getResources().getColor(R.color.gray));
        searchEditText.setBackgroundColor(Color.WHITE);
        searchEditText.setHintTextColor(Color.GRAY);
        ImageView searchMagIcon = (ImageView) simpleSearchView.findViewById(R.id.search_mag_icon);
        ImageView closeButtonImage = (ImageView) simpleSearchView.findViewById(R.id.search_close_btn);

        searchMagIcon.setColorFilter(Color.GRAY);
        closeButtonImage.setColorFilter(Color.GRAY);
        searchMagIcon.setFocusable(false);
        // Keeps the search field expanded instead of collapsed to an icon.
        simpleSearchView.setIconifiedByDefault(false);

        simpleSearchView.setFocusable(false);
        // perform set on query text listener event
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                callSearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                callSearch(query);
                return true;
            }

            public void callSearch(String query) {



                // Filtering acts on the all-destinations list, so a search started from the
                // downloads tab first switches back to page 0.
                if (tabLayout.getSelectedTabPosition() == 1){
                    viewPager.setCurrentItem(0);
                }

                // The list is looked up at each search and its adapter is cast to
                // DestinationListAdapter. listViewMain must therefore be in the view hierarchy
                // with that adapter set when the user types.
                ListView l = findViewById(R.id.listViewMain);
                DestinationListAdapter adapter = (DestinationListAdapter) l.getAdapter();
                adapter.filter (query);
                Log.d("InAppSearch", query);
            }

        });

        // A tab tap moves the pager to the same index and reports that page's screen name through
        // trackEvent.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabindex = tab.getPosition();
                viewPager.setCurrentItem(tab.getPosition());
                trackEvent(tabindex);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //Destination Update check
        checkUpdate();

        // Show Do You Like The App at startup 5
        if (MyApplication.loadIntProp(DestinationListActivity.this, "appstart_counter") == 5 ){
            // Shown only when the stored start counter equals exactly 5. The neutral answer in
            // that dialog sets the counter back to 0.
            showDoYouLikeApp_Popup();
        }
    }



    /**
     * Fills both lists on first access. If a load leaves the list empty, the next call parses the
     * files again.
     */
    public List<DestinationBean> getAvailableDestinations() {
        if (availableDestinations.isEmpty()){
            getListData();
        }
        return availableDestinations;
    }
    /**
     * Uses the available list as the loaded marker because getListData fills both lists together.
     * A load with destinations but no downloads therefore counts as loaded, and the cached empty
     * list is returned.
     */
    public List<DestinationBean> getDownloadedDestinations() {
        if (availableDestinations.isEmpty()){
            getListData();
        }
        return downloadedDestinations;
    }
    /**
     * Always reparses, so tours downloaded or deleted since the last load are picked up.
     */
    public List<DestinationBean> getDownloadedDestinationsRefresh() {
        getListData();
        return downloadedDestinations;
    }

    /**
     * Rebuilds both lists in one pass over the destinations JSON. Clearing first keeps repeated
     * calls from adding duplicates. A parse error in the outer JSON stops the loop but keeps the
     * destinations and tours added so far, and the reordering below still runs.
     */
    private void getListData()   {
        downloadedDestinations.clear();
        availableDestinations.clear();
        JSONArray m_jArry = null;

        try {
            String jsonDestination = loadJSONFromFileOrAsset();
            JSONObject obj = new JSONObject(jsonDestination);
            m_jArry = obj.getJSONArray("destinations");
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                // Stored in the field rather than a local because loadJSONFromAssetTour, called
                // below, reads it to pick this destination's tours file.
                band = jo_inside.getString("band");
                String rgb_color = jo_inside.getString("rgb_color");
                String html_color=jo_inside.getString( "html_color");
                String mpapi_destination_code=jo_inside.getString("mpapi_destination_code");
                String destiantion_name=jo_inside.getString("destiantion_name");
                String cover_text=jo_inside.getString("cover_text");

                File path = getFilesDir();
                String folder = MyApplication.getLanguage(DestinationListActivity.this) + "/" + mpapi_destination_code;
                // A destination counts as downloaded when the folder
                // filesDir/<language>/<destination code> exists.
                File file = new File(path, folder);

                // Every destination is listed as available, whether downloaded or not, with empty
                // path and size.
                availableDestinations.add(new DestinationBean(""+band,""+rgb_color,""+html_color,""+mpapi_destination_code,""+destiantion_name,cover_text,"",""));

                if (file.exists()){
                    // add downloaded destiantions
                    String jsonTour = loadJSONFromAssetTour();
                    JSONObject jsonObjectTour = null;
                    // Separate catch per destination: a broken tours file drops only that
                    // destination's downloaded tours, and a missing one skips them. The loop then
                    // goes on with the next destination.
                    if (jsonTour == null) continue;
                    try {
                        jsonObjectTour = new JSONObject(jsonTour);
                        JSONArray m_jArry_tours = jsonObjectTour.getJSONArray("tours");
                        for (int it = 0; it < m_jArry_tours.length(); it++) {
                            JSONObject tour = m_jArry_tours.getJSONObject(it);
                            String id = tour.getString("id");

                            JSONObject tourDescriptions = tour.getJSONObject("tourDescriptions");
                            String title = tourDescriptions.getString("title");
                            // Tours without a tourNumber key get 0.
                            int tourNumber = 0;
                            if (tour.has("tourNumber")) {
                                tourNumber = tour.getInt("tourNumber");
                            }

                            File pathTour = getFilesDir();
                            File fileTour = new File(pathTour, MyApplication.getLanguage(DestinationListActivity.this) + "/" + mpapi_destination_code + "/" + id);
                            // folderSize returns 0 for a missing folder, so sizing before the
                            // exists check yields 0 for tours that are not on disk.
                            Long filesize = folderSize(fileTour);
                            String fileSizeString = humanReadableByteCount(filesize, true);
                            // Only tours whose own folder filesDir/<language>/<code>/<tour id>
                            // exists are added. Tours listed in the file but never downloaded are
                            // skipped.
                            if (fileTour.exists()){
                                DestinationBean db = new DestinationBean(""+band,""+rgb_color,""+html_color,""+mpapi_destination_code,""+title,cover_text,fileTour.getAbsolutePath(),fileSizeString);
                                db.setTourNumber(tourNumber);
                                downloadedDestinations.add(db);
                            }
                        }// end of tours liste

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }// end of destiantion liste
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse error, on whatever was collected.
        moveEurrDestioanatTopOfList();

        Log.d("TAG", availableDestinations.toString());
    }

    /**
     * Moves the destination with band EURR to index 0, then the one with band WORI to index 1,
     * keeping the rest in order. The map is keyed by band, so when bands repeat, the last
     * destination with that band is the one moved. Example: [A, WORI, B, EURR] becomes [EURR, A,
     * WORI, B] after the first step and [EURR, WORI, A, B] after the second.
     */
    private void moveEurrDestioanatTopOfList() {
        Map<String, DestinationBean> availableDestinationsMap = new HashMap<>();
        for (DestinationBean a: availableDestinations) {
            availableDestinationsMap.put(a.getBand(),a);
        }

        DestinationBean eurr = availableDestinationsMap.get("EURR");
        if (eurr != null ) {
            availableDestinations.remove(eurr);
            availableDestinations.add(0, eurr);
        }
        DestinationBean worI = availableDestinationsMap.get("WORI");
        if (worI != null ) {
            availableDestinations.remove(worI);
            availableDestinations.add(1, worI);
        }
    }


    /**
     * Sums file lengths recursively through all subfolders. A directory that does not exist gives
     * 0.
     */
    private long folderSize(File directory) {
        long length = 0;
        if (directory.exists()) {
            for (File file : directory.listFiles()) {
                if (file.isFile())
                    length += file.length();
                else
                    length += folderSize(file);
            }
        }
        return length;
    }

    /**
     * Formats a byte count with one decimal and a unit prefix. SI uses steps of 1000 with prefixes
     * k, M, G and so on; binary uses 1024 with Ki, Mi and so on. exp is the whole number of unit
     * steps in bytes. With si, 1,500,000 bytes gives exp 2, prefix M and 1.5 MB. Without si, 2048
     * bytes gives exp 1 and 2.0 KiB. Anything under one unit, such as 999, prints as 999 B.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator follows the device
        // language, for example 1,5 MB in German.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }



    /*
     * Loads the destinations JSON from internal storage, falling back to the bundled asset.
     */
    private String loadJSONFromFileOrAsset() {
        String json = null;

        // Only de, en and it have their own file name. Any other language falls back to the German
        // file name, while the storage folder below still uses the actual language code.
        String destinationsFileName = "de_destinations.json";
        String language = MyApplication.getLanguage(DestinationListActivity.this);
        if (language.equals("de")) {
            destinationsFileName ="de_destinations.json";
        } else if (language.equals("en")) {
            destinationsFileName ="en_destinations.json";
        } else if (language.equals("it")) {
            destinationsFileName ="it_destinations.json";
        }

        try {

            String folder = MyApplication.getLanguage(DestinationListActivity.this) + "/destinations";
            File fileDest = new File(getFilesDir(), folder + "/" + destinationsFileName);

            // A stored copy under filesDir/<language>/destinations takes precedence over the
            // asset.
            if  (fileDest.exists()){

                // load file from internal storage
                try {
                    File file = new File(getFilesDir(), folder + "/" + destinationsFileName);
                    FileInputStream fis = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without separators. JSON stays parseable this way because
                    // only whitespace between tokens is dropped.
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

            } else {
                // The whole asset is read in one call into a buffer sized from available(), then
                // decoded as UTF-8.
                InputStream is = getAssets().open(destinationsFileName);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                json = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            // Only a failure to open or read the asset reaches this catch, and it yields null.
            e.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Uses the same storage-then-asset lookup as the destinations file, but with the fixed name
     * packageData.json in the language's destinations folder. Any failure leaves null, which makes
     * checkUpdate skip the update request.
     */
    private String loadPackageDataJSON() {
        String json = null;

        String folder = MyApplication.getLanguage(DestinationListActivity.this) + "/destinations/";
        File fileDest = new File(getFilesDir(), folder + "packageData.json");
        if  (fileDest.exists()){

            // load file from internal storage
            try {
                File file = new File(getFilesDir(), folder + "packageData.json");
                FileInputStream fis = new FileInputStream(file);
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

        } else {
            try {
                InputStream is = getAssets().open("packageData.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                json = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return json;
    }

    /**
     * Builds the drawer as an expandable list. Group 0 holds the three language entries; groups 1
     * to 4 have no children and act on the group tap itself.
     */
    private void addDrawerItems() {
        expandableListDetail = new LinkedHashMap<>();
        List<String> languages = new ArrayList<>();
        languages.add(getString(R.string.german));
        languages.add(getString(R.string.english));
        languages.add(getString(R.string.italian));


        // LinkedHashMap keeps insertion order, so these keys become groups 0 to 4 in this order.
        // The order must stay in step with both switch statements below.
        expandableListDetail.put(getString(R.string.change_language), languages);
        expandableListDetail.put(getString(R.string.privacy), null);
        expandableListDetail.put(getString(R.string.support), null);
        expandableListDetail.put(getString(R.string.app_review), null);
        expandableListDetail.put(getString(R.string.imprint), null);


        expandableListView = (ExpandableListView) findViewById(R.id.navList);
        // Titles are taken from the key set in that same order and passed to the adapter along
        // with the map.
        expandableListTitle = new ArrayList(expandableListDetail.keySet());
        expandableListAdapter = new MyExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);


        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Group 0 has no case here. Returning false leaves the tap unhandled, so the list
                // expands or collapses it to show the languages.
                switch (groupPosition) {
                    case  1:
                    {
                        Intent in = new Intent(DestinationListActivity.this , Datenschutz.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        break;
                    }
                    case  2:{
                        MyApplication.startFeedback(false,getApplicationContext());
                        break;
                    }
                    case  3:
                    {
                        MyApplication.startRateApp(false,getApplicationContext());
                        break;
                    }
                    case  4:
                    {
                        Intent in = new Intent(DestinationListActivity.this , Impressum.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        break;
                    }
                }
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only the language group has children. The chosen code is saved and reported as a
                // user property. This activity is then started again with CLEAR_TOP, so onCreate
                // runs once more and reloads strings and files for the saved language. Returning
                // true marks the click as handled.
                switch (groupPosition) {
                    case  0:
                    {
                        if (childPosition == 0){
                            MyApplication.setLanguage(getApplicationContext(),"de");
                            mFirebaseAnalytics.setUserProperty("Selected_Language", MyApplication.getLanguage(getApplicationContext()));
                        }
                        else if (childPosition ==1 ){
                            MyApplication.setLanguage(getApplicationContext(),"en");
                            mFirebaseAnalytics.setUserProperty("Selected_Language", MyApplication.getLanguage(getApplicationContext()));
                        }
                        else if (childPosition ==2 ){
                            MyApplication.setLanguage(getApplicationContext(),"it");
                            mFirebaseAnalytics.setUserProperty("Selected_Language", MyApplication.getLanguage(getApplicationContext()));
                        }
                        Intent in = new Intent(getApplicationContext(),DestinationListActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(in);
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the navigation drawer
        switch( item.getItemId() ) {

            case android.R.id.home:
                // The drawer sits at the END edge, so it is opened with Gravity.END.
                mDrawerLayout.openDrawer(Gravity.END);
                return true;
                default:
                    return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps the tab index to a screen name: 0 is the destination list, and any other index is the
     * downloads page.
     */
    private void trackEvent(int index){
        if ( index == 0 ){
            mFirebaseAnalytics.setCurrentScreen(this, "DestinationList", null /* class override */);
        } else {
            mFirebaseAnalytics.setCurrentScreen(this, "DestinationList/Downloads", null /* class override */);
        }
    }

    /**
     * Reads the local package version and asks the remote loader, in the background, whether
     * updates exist. A missing package file returns early and sends no request. A file that fails
     * to parse or lacks version still sends the request, with a null version.
     */
    private void checkUpdate(){
        String version = null;
        try {
            String jsonPackageData = loadPackageDataJSON();
        if ( jsonPackageData == null ){
            return;
        }
            JSONObject obj = new JSONObject(jsonPackageData);
            version = obj.getString("version");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ManualDestinationDownloadTask mDDT = new ManualDestinationDownloadTask();
        // Arguments are passed by position as kind, version and loader URL, matching params[0] to
        // params[2] in doInBackground.
        mDDT.execute("destinations",version,getString(R.string.manuel_destination_loader_url));
    }

    /**
     * Runs the lookup off the main thread. onPostExecute is delivered on the main thread, which
     * lets the update dialog be shown from it.
     */
    private class ManualDestinationDownloadTask extends AsyncTask<String, Integer, String> {

        protected String doInBackground(String... params) {
            return MDTourDowloadJSONLoader.getExistDownloadJsonForManualDL(params[0],params[1],params[2]);
        }

        @Override
        protected void onPreExecute() {
        }
        protected void onPostExecute(String result) {
            analyseJsonStartDownload(result);
        }
    }

    /**
     * Stores the reply and offers the update only when the reply parses as an object containing a
     * downloads key. Any other reply, or a parse error, ends without a dialog.
     */
    private void analyseJsonStartDownload(String result){
        try {

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("downloads")) {
                jsonUpdateRespose = result;
                showUpdatePopup();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the saved reply to the download screen under customer_order_json. It then finishes
     * this activity, so back does not return to the old list.
     */
    void startDownloadUpdate() {
        Intent in = new Intent(DestinationListActivity.this , PackageDownloadActivity.class);
        in.putExtra("customer_order_json", jsonUpdateRespose);
        startActivity(in);
        finish();
    }

    /**
     * Yes starts the download flow; Cancel only closes the dialog, and the check runs again on the
     * next onCreate.
     */
    private void showUpdatePopup() {

        AlertDialog.Builder b = new AlertDialog.Builder(DestinationListActivity.this);
        b.setMessage(R.string.destination_update);
        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownloadUpdate();
            }
        });
        b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * First step of the rating prompt. The positive answer leads to the store rating question, the
     * negative one to the feedback question.
     */
    private void showDoYouLikeApp_Popup() {

        // Showing the prompt is logged as an analytics event before the dialog opens.
        mFirebaseAnalytics.logEvent("LikeAppPopup", null);
        AlertDialog.Builder b = new AlertDialog.Builder(DestinationListActivity.this);
        b.setMessage(R.string.doYouLikeApp_Popup_question);
        b.setPositiveButton(R.string.doYouLikeApp_Popup_positiv, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showRateApp_Popup();
            }
        });
        b.setNegativeButton(R.string.doYouLikeApp_Popup_negativ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showFeedbackApp_Popup();
            }
        });
        b.setNeutralButton(R.string.doYouLikeApp_Popup_neutral, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // reset counter
                MyApplication.saveProp(getApplicationContext(),"appstart_counter", 0);
            }
        });
        b.create().show();
    }

    /**
     * The positive answer opens the rating flow with true as the first argument, unlike the drawer
     * entry, which passes false.
     */
    private void showRateApp_Popup() {

        AlertDialog.Builder b = new AlertDialog.Builder(DestinationListActivity.this);
        b.setMessage(R.string.rateApp_Popup_question);
        b.setPositiveButton(R.string.rateApp_Popup_positiv, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyApplication.startRateApp(true,getApplicationContext());
            }
        });
        b.setNegativeButton(R.string.rateApp_Popup_negativ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * The positive answer opens feedback with true as the first argument, unlike the drawer's
     * support entry, which passes false.
     */
    private void showFeedbackApp_Popup() {

        AlertDialog.Builder b = new AlertDialog.Builder(DestinationListActivity.this);
        b.setMessage(R.string.feedbackApp_Popup_question);
        b.setPositiveButton(R.string.feedbackApp_Popup_positiv, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyApplication.startFeedback(true, getApplicationContext());
            }
        });
        b.setNegativeButton(R.string.feedbackApp_Popup_negativ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.create().show();
    }

    /**
     * Loads the tours JSON for the destination in the band field, using the stored copy first and
     * the asset otherwise. The file name is <language>_<band in lower case>_tours.json; band EURR
     * in English gives en_eurr_tours.json. It returns null when neither copy can be opened or
     * read, and getListData then skips that destination's tours.
     */
    public String loadJSONFromAssetTour() {
        String json = null;

        try {

            String folder = MyApplication.getLanguage(DestinationListActivity.this) + "/destinations";
            // The de_ name is the default and stays in place for languages other than de, en and
            // it.
            String remoteFilename = "de_" + band.toLowerCase() + "_tours.json";


            String language = MyApplication.getLanguage(DestinationListActivity.this);
            if (language.equals("de")) {
                remoteFilename = "de_" + band.toLowerCase() + "_tours.json";
            } else if (language.equals("en")) {
                remoteFilename = "en_" + band.toLowerCase() + "_tours.json";
            } else if (language.equals("it")) {
                remoteFilename = "it_" + band.toLowerCase() + "_tours.json";
            }

            File fileDest = new File(getFilesDir(), folder + "/" + remoteFilename);
            // As with the destinations file, the copy in filesDir/<language>/destinations wins
            // over the asset.
            if  (fileDest.exists()){

                // load file from internal storage
                try {
                    File file = new File(getFilesDir(), folder + "/" + remoteFilename);
                    FileInputStream fis = new FileInputStream(file);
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

            } else {

                InputStream is = getAssets().open(remoteFilename);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                json = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return json;

    }



}
