/*
 * Shows the details of the tour that is currently selected in MyApplication, together with its
 * destination, and sends the user back to the destination list when no destination code or tour id
 * is selected. Whether a tour is downloaded is decided by the presence of a language-specific tour
 * JSON file under the app's files directory; that state switches the main button between opening
 * the tour and a dialog that starts PackageDownloadActivity with or without offline maps, and
 * onResume refreshes it after returning. Cost, equipment and warning sections each have a button
 * that toggles their container between a 3-pixel strip and its full content height. A navigation
 * drawer with six fixed entries, opened from the toolbar's menu item, leads to the other screens.
 */
package de.md.tourenapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.download.PackageDownloadActivity;
import de.md.tourenapp.helper.MyExpandableListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TourSummery extends AppCompatActivity {

    String[] value = {"Tour laden", "Abbrechen"};
    /**
     * Drawer titles mapped to child lists; all children are null. Insertion order is kept, so each
     * title's position equals the group position handled in the click switch.
     */
    LinkedHashMap<String, List<String>> expandableListDetail;
    /**
     * Titles in the same order as the map keys; a group position indexes into it.
     */
    List<String> expandableListTitle;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Opened from the burger menu item and closed by the cancel image in the drawer.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Same navList view that addDrawerItems looks up again as an ExpandableListView.
     */
    private ListView mDrawerList;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_summery);

        // Done right after the layout is set, so the content lies under a transparent status bar
        // from the start.
        changeStatusBarColor();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "TourSummery", null /* class override */);

        //DrawerMenu
        mDrawerList = (ListView) findViewById(R.id.navList);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Needs the content view set above, since it looks up navList in the layout.
        addDrawerItems();
        ImageView drawerClose = (ImageView) findViewById(R.id.cancelButton3);

        drawerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawers();
            }
        });
        //DrawerMenu

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        //title
        toolbar.setTitle("");
        // Registering the toolbar as the action bar is what lets onCreateOptionsMenu place the
        // burger item in it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.pfeil_links);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves exactly like the system back key.
                onBackPressed();
            }
        });

        ImageView imageView = findViewById(R.id.imageView25);
        imageView.setImageResource(MyApplication.getCurrentCoverImageId(this));

        // Icon Herunterladen oder Heruntergeladen
        ImageView icon = findViewById(R.id.iconDownloaded);
        ScrollView scrollView = findViewById(R.id.scrollView);

        // Without a selected destination, its destination code or a tour id there is nothing to
        // show, so the screen hands over to the destination list and closes; all code below relies
        // on these values.
        if (MyApplication.getSelectedDestination() == null
                || MyApplication.getSelectedDestination().getMpapi_destination_code() == null
                || MyApplication.getSelectedTour().getTourId() == null) {

            startActivity(new Intent(this, DestinationListActivity.class));
            finish();

        } else {

            // The download icon is set through MyApplication's check by destination code and tour
            // id, while the button label below uses this class's file check.
            if (MyApplication.isTourDownloaded(this, MyApplication.getSelectedDestination().getMpapi_destination_code(), MyApplication.getSelectedTour().getTourId()))
                icon.setVisibility(View.VISIBLE);
            else
                icon.setVisibility(View.INVISIBLE);


            if (MyApplication.getSelectedTour().getNumberDis() != null) {
                TextView tNumber = findViewById(R.id.numberErlebnis);
                // A non-zero tour number wins over the display text. For example, number 7 shows
                // 7; number 0 with display text A shows A. Nothing is set when the display text is
                // null.
                if (MyApplication.getSelectedTour().getTourNumber() != 0) {
                    tNumber.setText("" + MyApplication.getSelectedTour().getTourNumber());
                } else {
                    tNumber.setText(MyApplication.getSelectedTour().getNumberDis());
                }
            }
            //Icons
            ImageView tIcon1 = findViewById(R.id.transport_icon_1);
            ImageView tIcon2 = findViewById(R.id.transport_icon_2);
            ImageView tIcon3 = findViewById(R.id.transport_icon_3);
            // Shows one icon per transportation type, up to three. Each name is lowercased and
            // resolved to a drawable resource by name; unused icons are GONE. For example, [Bus,
            // Bike] fills the first two icons with bus and bike and hides the third. A longer
            // array matches no case, so the icons keep their layout state.
            if (MyApplication.getSelectedTour().getTransportations() != null && MyApplication.getSelectedTour().getTransportations().length > 0) {
                switch (MyApplication.getSelectedTour().getTransportations().length) {
                    case 1:
                        tIcon1.setVisibility(View.VISIBLE);
                        tIcon1.setImageResource(MyApplication.getDrawaableResIdByName(this, MyApplication.getSelectedTour().getTransportations()[0].toLowerCase()));
                        tIcon2.setVisibility(View.GONE);
                        tIcon3.setVisibility(View.GONE);
                        break;
                    case 2:
                        tIcon1.setVisibility(View.VISIBLE);
                        tIcon1.setImageResource(MyApplication.getDrawaableResIdByName(this, MyApplication.getSelectedTour().getTransportations()[0].toLowerCase()));
                        tIcon2.setVisibility(View.VISIBLE);
                        tIcon2.setImageResource(MyApplication.getDrawaableResIdByName(this, MyApplication.getSelectedTour().getTransportations()[1].toLowerCase()));
                        tIcon3.setVisibility(View.GONE);
                        break;
                    case 3:
                        tIcon1.setVisibility(View.VISIBLE);
                        tIcon1.setImageResource(MyApplication.getDrawaableResIdByName(this, MyApplication.getSelectedTour().getTransportations()[0].toLowerCase()));
                        tIcon2.setVisibility(View.VISIBLE);
                        tIcon2.setImageResource((MyApplication.getDrawaableResIdByName(this, MyApplication.getSelectedTour().getTransportations()[1].toLowerCase())));
                        tIcon3.setVisibility(View.VISIBLE);
                        tIcon3.setImageResource((MyApplication.getDrawaableResIdByName(this, MyApplication.getSelectedTour().getTransportations()[2].toLowerCase())));
                        break;
                }
            } else {
                tIcon1.setVisibility(View.GONE);
                tIcon2.setVisibility(View.GONE);
                tIcon3.setVisibility(View.GONE);
            }

            //title
            if (MyApplication.getSelectedTour().getTourTitle() != null) {
                TextView tTitle = findViewById(R.id.titelErlebnis);
                // fromHtml followed by toString drops the markup, so the title is shown as plain
                // upper-case text.
                tTitle.setText(Html.fromHtml(MyApplication.getSelectedTour().getTourTitle()).toString().toUpperCase());
            }

            //info
            if (MyApplication.getSelectedTour().getTotalDwellTimeDis() != null || MyApplication.getSelectedTour().getTravelDistanceDis() != null) {
                TextView tInfo = findViewById(R.id.infoErlebnis);
                String infoStr = MyApplication.getSelectedTour().getTotalDwellTimeDis() + ", " + MyApplication.getSelectedTour().getTravelDistanceDis();
                // Dwell time and distance are joined as time, distance. Unlike the other fields
                // the parsed HTML is set without toString, so its formatting is kept.
                tInfo.setText(Html.fromHtml(infoStr));

            }
            //teaser
            if (MyApplication.getSelectedTour().getTeaser() != null) {
                TextView teaser = findViewById(R.id.teaser);
                teaser.setText(Html.fromHtml(MyApplication.getSelectedTour().getTeaser()).toString());
            }
            //kosten
            TextView textKosten = findViewById(R.id.textKosten);
            textKosten.setText(Html.fromHtml(MyApplication.getSelectedTour().getCost()).toString());

            //equipment
            if (MyApplication.getSelectedTour().getEquipment() != null) {
                TextView textEquipment = findViewById(R.id.textEquipment);
                textEquipment.setText(Html.fromHtml(MyApplication.getSelectedTour().getEquipment()).toString());
            }
            //achtung
            if (MyApplication.getSelectedTour().getAchtung() != null) {
                TextView textAchtung = findViewById(R.id.textAchtung);
                textAchtung.setText(Html.fromHtml(MyApplication.getSelectedTour().getAchtung()).toString());
            }

            //Button Linienübersicht
            Button overViewButton = findViewById(R.id.overViewBtn);
            overViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A downloaded tour opens straight away; otherwise the user chooses between
                    // the two download variants in the dialog.
                    if (isTourDownloaded()) {
                        Intent intent = new Intent(TourSummery.this, TourActivity.class);
                        startActivity(intent);
                    } else {
                        showPopupMenu(view);
                    }
                }
            });

            if (isTourDownloaded()) {
                overViewButton.setText(getText(R.string.tour_show));
            }

            //kosten button
            final Button buttonKosten = findViewById(R.id.buttonClick);

            // Hides the toggle when the cost text has at most one character, for example when the
            // tour's cost is empty.
            if (textKosten.getText().toString().length() <= 1) {
                buttonKosten.setVisibility(View.GONE);
            }
            final ConstraintLayout layoutKosten = findViewById(R.id.layoutKosten);
            buttonKosten.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container counts as collapsed only when its measured height is exactly 3
                    // pixels; then it expands to wrap its content and shows the up arrow, and any
                    // other height collapses it back to 3 pixels with the down arrow.
                    if (layoutKosten.getHeight() == 3) {
                        final ViewGroup.LayoutParams layoutParams = layoutKosten.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutKosten.setLayoutParams(layoutParams);
                        layoutKosten.setBackgroundColor(Color.WHITE);
                        buttonKosten.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                    } else {
                        final ViewGroup.LayoutParams layoutParams = layoutKosten.getLayoutParams();
                        layoutParams.height = 3;
                        layoutKosten.setLayoutParams(layoutParams);
                        layoutKosten.setBackgroundColor(Color.WHITE);
                        buttonKosten.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
                    }
                }
            });

            //equipment button
            final Button buttonEquipment = findViewById(R.id.buttonEquipment);
            TextView equipment = findViewById(R.id.textEquipment);
            // Same rule as for cost: an equipment text of at most one character, whether from the
            // tour or from the layout when the tour has none, hides the toggle.
            if (equipment.getText().toString().length() <= 1) {
                buttonEquipment.setVisibility(View.GONE);
            }
            final ConstraintLayout layoutEquipment = findViewById(R.id.layoutEquipment);
            buttonEquipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same toggle as for cost: exactly 3 pixels means collapsed and expands to
                    // full height, anything else collapses to 3 pixels.
                    if (layoutEquipment.getHeight() == 3) {
                        final ViewGroup.LayoutParams layoutParams = layoutEquipment.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutEquipment.setLayoutParams(layoutParams);
                        layoutEquipment.setBackgroundColor(Color.WHITE);
                        buttonEquipment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                    } else {
                        final ViewGroup.LayoutParams layoutParams = layoutEquipment.getLayoutParams();
                        layoutParams.height = 3;
                        layoutEquipment.setLayoutParams(layoutParams);
                        layoutEquipment.setBackgroundColor(Color.WHITE);
                        buttonEquipment.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
                    }
                }
            });
            //achtung button
            final Button buttonAchtung = findViewById(R.id.buttonAchtung);
            TextView achtung = findViewById(R.id.textAchtung);
            // Same rule for the warning text: at most one character hides its toggle.
            if (achtung.getText().toString().length() <= 1) {
                buttonAchtung.setVisibility(View.GONE);
            }
            final ConstraintLayout layoutAchtung = findViewById(R.id.layoutAchtung);
            buttonAchtung.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same 3-pixel toggle as the other sections, for the warning container.
                    if (layoutAchtung.getHeight() == 3) {
                        final ViewGroup.LayoutParams layoutParams = layoutAchtung.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutAchtung.setLayoutParams(layoutParams);
                        layoutAchtung.setBackgroundColor(Color.WHITE);
                        buttonAchtung.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                    } else {
                        final ViewGroup.LayoutParams layoutParams = layoutAchtung.getLayoutParams();
                        layoutAchtung.setBackgroundColor(Color.WHITE);
                        layoutParams.height = 3;
                        layoutAchtung.setLayoutParams(layoutParams);
                        buttonAchtung.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again after returning from the download screen, so a tour downloaded meanwhile
        // switches the label and shows the icon. The code only switches towards downloaded, never
        // back.
        if (isTourDownloaded()){
            ((Button) findViewById(R.id.overViewBtn)).setText(getText(R.string.tour_show));
            findViewById(R.id.iconDownloaded).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks for the tour file at language/destination code/tour id/<lang>_tour.json under the
     * files directory. For example, language en, code X1 and tour 42 give en/X1/42/en_tour.json; a
     * language other than de, en or it keeps the folder language but looks for de_tour.json.
     */
    private boolean isTourDownloaded() {
        String language = MyApplication.getLanguage(this);
        String filename = "de_tour.json";
        if (language.equals("de"))
            filename = "de_tour.json";
        else if (language.equals("en"))
            filename = "en_tour.json";
        else if (language.equals("it"))
            filename = "it_tour.json";

        String folder = MyApplication.getLanguage(this) + "/" + MyApplication.getSelectedDestination().getMpapi_destination_code() + "/" + MyApplication.getSelectedTour().getTourId();
        return (new File(getFilesDir(), folder + "/" + filename).exists());
    }


    /**
     * Offers three choices: the positive button downloads the tour, the negative one downloads it
     * with offline maps, the neutral one only closes the dialog.
     */
    public void showPopupMenu(View v) {
        // Create a new AlertDialog
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.download_option);
        alert.setPositiveButton(R.string.download_tour, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload();
            }
        });
        alert.setNegativeButton(R.string.download_tour_offline_map, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownloadOffmaps();
            }
        });
        alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();

    }

    /**
     * Starts the download screen with the tour id as content code and an empty offmaps extra; the
     * Download event is logged right after starting it, so it records the request, not the
     * outcome.
     */
    void startDownload() {
        Intent intent = new Intent(this, PackageDownloadActivity.class);
        intent.putExtra("manual_contentcode", MyApplication.getSelectedTour().getTourId());
        intent.putExtra("offmaps","");
        intent.putExtra("band_id",MyApplication.getSelectedDestination().getBand());
        intent.putExtra("tour_no",MyApplication.getSelectedTour().getNumberDis());
        startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("Tour_id", MyApplication.getSelectedTour().getTourId());
        bundle.putBoolean("Offmaps", false);
        bundle.putString("Band_id", MyApplication.getSelectedDestination().getBand());
        bundle.putString("Tour_no",MyApplication.getSelectedTour().getNumberDis());
        mFirebaseAnalytics.logEvent("Download", bundle);
    }
  /**
   * Same as startDownload, but the offmaps extra is the text true and the logged event carries
   * Offmaps true.
   */
  void startDownloadOffmaps() {
        Intent intent = new Intent(this, PackageDownloadActivity.class);
        intent.putExtra("manual_contentcode", MyApplication.getSelectedTour().getTourId());
        intent.putExtra("offmaps","true");
        intent.putExtra("band_id",MyApplication.getSelectedDestination().getBand());
        intent.putExtra("tour_no",MyApplication.getSelectedTour().getNumberDis());
        startActivity(intent);
        Bundle bundle = new Bundle();
        bundle.putString("Tour_id", MyApplication.getSelectedTour().getTourId());
        bundle.putBoolean("Offmaps", true);
        bundle.putString("Band_id", MyApplication.getSelectedDestination().getBand());
        bundle.putString("Tour_no",MyApplication.getSelectedTour().getNumberDis());
        mFirebaseAnalytics.logEvent("Download", bundle);
    }

    private void changeStatusBarColor() {
        Window window = this.getWindow();
        // Lets the window lay out into the overscan area while the status bar itself is made
        // transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Builds the drawer from six titles without children and wires group clicks; the order of the
     * puts must match the case numbers in the switch.
     */
    private void addDrawerItems() {
        //DrawerMenu
        expandableListDetail = new LinkedHashMap<String, List<String>>();
        expandableListDetail.put(getString(R.string.all_destinations), null);
        expandableListDetail.put(getString(R.string.downloaded_destinations_menu), null);
        expandableListDetail.put(getString(R.string.privacy), null);
        expandableListDetail.put(getString(R.string.support), null);
        expandableListDetail.put(getString(R.string.app_review), null);
        expandableListDetail.put(getString(R.string.imprint), null);

        expandableListView = (ExpandableListView) findViewById(R.id.navList);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new MyExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // 0 opens all destinations, 1 the downloaded destinations through the
                // startDownloaded extra; both clear the activities above the list and finish this
                // screen. 2 and 5 open privacy and imprint without finishing, so back returns
                // here. 3 and 4 hand feedback and app rating to MyApplication.
                switch (groupPosition) {
                    case 0:
                        Intent intent = new Intent(TourSummery.this, DestinationListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                        TourSummery.this.startActivity(intent);
                        TourSummery.this.finish();
                        break;
                    case 1:
                        Intent intentDownloaded = new Intent(TourSummery.this, DestinationListActivity.class);
                        intentDownloaded.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                        intentDownloaded.putExtra("startDownloaded", true);
                        TourSummery.this.startActivity(intentDownloaded);
                        TourSummery.this.finish();
                        break;
                    case 2:
                        Intent intentD = new Intent(TourSummery.this, Datenschutz.class);
                        intentD.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                        TourSummery.this.startActivity(intentD);
                        break;
                    case 3:
                        MyApplication.startFeedback(false, getApplicationContext());
                        break;
                    case 4:
                        MyApplication.startRateApp(false, getApplicationContext());
                        break;
                    case 5:
                        Intent intentImpressum = new Intent(TourSummery.this, Impressum.class);
                        intentImpressum.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                        TourSummery.this.startActivity(intentImpressum);
                        break;
                }

                // Returning false leaves the default group handling to the list view after the
                // navigation above.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Shows the group's title and its child list as a short toast.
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
    //DrawerMenu

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // the drawer toggle is never set up in this activity
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the burger item handled below.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {
        // The burger item opens the drawer from the end side; any other item goes to the default
        // handling.
        switch (item.getItemId()) {
            case R.id.burger:
                mDrawerLayout.openDrawer(Gravity.END);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
