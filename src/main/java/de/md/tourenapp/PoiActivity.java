/*
 * Shows the details of the point of interest returned by MyApplication.getSelectedPoi(): its
 * image, title, address, distance from the stored own position, description and contact data. It
 * also offers navigation through a Google Maps URL. onCreate re-reads the selected POI for every
 * view it fills. Each contact row whose value is longer than one character is shown and opens a
 * dial, mail or browser intent when tapped; any other row is hidden. distanceInMeter reads the
 * static TourActivity.myPosition_lat/lon and writes into the distance view, so that view must be
 * looked up first. addDrawerItems builds a side drawer whose group positions map to screens, and
 * the toolbar's burger item opens it.
 */
package de.md.tourenapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.md.tourenapp.helper.CircleImageView;
import de.md.tourenapp.helper.MyExpandableListAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PoiActivity extends AppCompatActivity {

    /**
     * Side drawer holding the navigation list; opened from the options menu and closed by
     * cancelButton6.
     */
    private DrawerLayout mDrawerLayout;
    ExpandableListView expandableListView;
    MyExpandableListAdapter expandableListAdapter;
    /**
     * Keys of expandableListDetail in insertion order; a group's position in this list is the
     * index that onGroupClick switches on.
     */
    List expandableListTitle;
    LinkedHashMap expandableListDetail;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last formatted distance text; stays null until distanceInMeter has a position to measure
     * from.
     */
    String distancePoiMyLocation;
    /**
     * Target of distanceInMeter; it must be assigned before that method runs.
     */
    TextView distance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.pfeil_links);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left arrow in the toolbar behaves exactly like the system back button.
                onBackPressed();
            }
        });

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Needs the content view set above, because it looks up R.id.navList.
        addDrawerItems();

        ImageView cancelButton6 = findViewById(R.id.cancelButton6);
        cancelButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports the screen to analytics under the name "PoiDetail"; the null argument keeps the
        // default class name.
        mFirebaseAnalytics.setCurrentScreen(this, "PoiDetail", null /* class override */);

        final CircleImageView circleImageView = findViewById(R.id.view);
        circleImageView.farbe = "#FFFFFF";

        final ImageView poiImageView = findViewById(R.id.imageView25);

        if (MyApplication.getSelectedPoi().getPoiImageName() != null) { // keine Imagenamen -> View ausblenden
            // Only the first name in the image-name array is loaded; if no bitmap comes back, the
            // whole image container is hidden instead of showing an empty frame.
            Bitmap bitmap = MyApplication.loadBitbapFromFile(this, MyApplication.getSelectedPoi().getPoiImageName()[0]);

            if (bitmap != null) {
                poiImageView.setImageBitmap(bitmap);
            } else {
                findViewById(R.id.poiImageRelativeLayout).setVisibility(View.GONE);
            }
        } else if (findViewById(R.id.poiImageRelativeLayout) != null) {
            findViewById(R.id.poiImageRelativeLayout).setVisibility(View.GONE);
        }

        poiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP together with SINGLE_TOP reuses a PoiImage already on the back stack
                // instead of stacking a second one.
                Intent poiImageActivity = new Intent(PoiActivity.this, PoiImage.class);
                poiImageActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(poiImageActivity);
            }
        });

        TextView poiTitel = findViewById(R.id.poiTitel);
        poiTitel.setText(MyApplication.getSelectedPoi().getPoiTitel());

        ImageView naviImageView = findViewById(R.id.poiNaviGMaps);
        naviImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationPoi();
            }
        });

        TextView street = findViewById(R.id.streetHomeNumberPoi);
        // Street and house number are joined with two spaces and no further formatting.
        street.setText(MyApplication.getSelectedPoi().getPoiStreet() + "  " + MyApplication.getSelectedPoi().getPoiNumberHouse());

        distance = findViewById(R.id.locationPoi);
        // Runs only after distance is assigned on the line above, since distanceInMeter writes
        // into it.
        distanceInMeter();

        TextView city = findViewById(R.id.cityPoi);
        city.setText(MyApplication.getSelectedPoi().getPoiLocation());

        TextView descriptionPoi = findViewById(R.id.descriptionPoi);
        if (MyApplication.getSelectedPoi().getPoiDescription() != null) {
            // The literal text "null", in any case, is treated like a missing description, so the
            // layout's default text stays.
            if (!MyApplication.getSelectedPoi().getPoiDescription().equalsIgnoreCase("null")) {
                descriptionPoi.setText(MyApplication.getSelectedPoi().getPoiDescription());
            }
        }

        TextView telefon = findViewById(R.id.telefon);
        // Only values longer than one character count as present, so a single placeholder such as
        // "-" hides the row.
        if (MyApplication.getSelectedPoi().getPoiPhone().length() > 1) {
            telefon.setText(MyApplication.getSelectedPoi().getPoiPhone());
            telefon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent CallIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the shown number filled in; the user still
                    // has to start the call.
                    CallIntent.setData(Uri.parse("tel:" + ((TextView) v).getText().toString()));
                    startActivity(CallIntent);
                }
            });
            findViewById(R.id.poiphone_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.poiphone_layout).setVisibility(View.GONE);
        }

        TextView fax = findViewById(R.id.fax);
        if (MyApplication.getSelectedPoi().getPoiFax().length() > 1) {
            fax.setText(MyApplication.getSelectedPoi().getPoiFax());
            findViewById(R.id.poifax_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.poifax_layout).setVisibility(View.GONE);
        }

        TextView email = findViewById(R.id.email);
        if (MyApplication.getSelectedPoi().getPoiEmail().length() > 1) {
            email.setText(MyApplication.getSelectedPoi().getPoiEmail());
            email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a mailto: URI limits the choice to mail apps, addressed
                    // to the shown text.
                    emailIntent.setData(Uri.parse("mailto:" + ((TextView) v).getText().toString()));
                    startActivity(emailIntent);
                }
            });
            findViewById(R.id.poiemail_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.poiemail_layout).setVisibility(View.GONE);
        }

        TextView web = findViewById(R.id.web);
        if (MyApplication.getSelectedPoi().getPoiWeb().length() > 1) {
            web.setText(MyApplication.getSelectedPoi().getPoiWeb());
            web.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    // An address without a scheme, such as www.example.org, opens as http.
                    String url = ((TextView) v).getText().toString();
                    browserIntent.setData(Uri.parse(Uri.parse(url).getScheme() == null ? "http://" + url : url));
                    startActivity(browserIntent);
                }
            });
            findViewById(R.id.poiweb_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.poiweb_layout).setVisibility(View.GONE);
        }

        final Button buttonKontakt = findViewById(R.id.buttonContact);

        // The button is hidden only when all four values are empty strings. For example, phone "-"
        // with every other field empty keeps the button visible, even though the phone row itself
        // is GONE because its length is 1. INVISIBLE keeps the button's space in the layout.
        if (MyApplication.getSelectedPoi().getPoiPhone().isEmpty() &&
                MyApplication.getSelectedPoi().getPoiFax().isEmpty() &&
                MyApplication.getSelectedPoi().getPoiEmail().isEmpty() &&
                MyApplication.getSelectedPoi().getPoiWeb().isEmpty()) {
            buttonKontakt.setVisibility(View.INVISIBLE);
        } else {
            buttonKontakt.setVisibility(View.VISIBLE);
        }

        final View layoutKontakt = findViewById(R.id.layoutKontakt);

        buttonKontakt.setOnClickListener(new View.OnClickListener() {
            // A height of 3 pixels serves as the collapsed state; onClick tells the two states
            // apart only by comparing the measured height with this value.
            private int SHRINK = 3;

            public void onClick(View v) {
                // Any other measured height counts as expanded, so the first tap collapses the
                // section unless the layout starts at exactly 3 px.
                if (layoutKontakt.getHeight() == SHRINK) {  // eingeklappt -> aufklappen
                    ViewGroup.LayoutParams layoutParams = layoutKontakt.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutKontakt.setLayoutParams(layoutParams);
                    layoutKontakt.setBackgroundColor(Color.WHITE);
                    buttonKontakt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                } else {
                    ViewGroup.LayoutParams layoutParams = layoutKontakt.getLayoutParams();
                    layoutKontakt.setBackgroundColor(Color.WHITE);
                    // Collapsing sets a fixed 3-pixel height rather than GONE, so the next tap can
                    // recognise this state through getHeight().
                    layoutParams.height = SHRINK;
                    layoutKontakt.setLayoutParams(layoutParams);
                    buttonKontakt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
                }
            }
        });

    }

    /**
     * Measures the straight-line distance from the stored own position to the POI in metres with
     * Location.distanceTo. It then formats the value in three bands, always rounding down.
     * Examples: 999.7 gives "999 m", 1234 gives "1.2 km" and 15890 gives "15 km". DecimalFormat
     * uses the default locale, so a German device shows "1,2 km". Only the latitude is checked for
     * null; if it is null, nothing changes.
     */
    public void distanceInMeter() {
        if (TourActivity.myPosition_lat != null) {
            // The provider name is left empty; only the coordinates are used for the distance.
            Location locationStart = new Location("");
            locationStart.setLatitude(TourActivity.myPosition_lat);
            locationStart.setLongitude(TourActivity.myPosition_lon);

            Location locationEnd = new Location("");
            locationEnd.setLatitude(MyApplication.getSelectedPoi().getPoiLat());
            locationEnd.setLongitude(MyApplication.getSelectedPoi().getPoiLon());

            double distanceValue = locationStart.distanceTo(locationEnd);

            if (distanceValue < 1000) { // in m
                NumberFormat numberFormat = new DecimalFormat("0");
                numberFormat.setRoundingMode(RoundingMode.DOWN);
                // The R.string.away text is appended after the unit in every band.
                distancePoiMyLocation = numberFormat.format(distanceValue) + " m " + getString(R.string.away);
            } else if (distanceValue >= 1000 && distanceValue < 10000) { // in km mit 1Dezimalstelle
                NumberFormat numberFormat = new DecimalFormat("0.0");
                numberFormat.setRoundingMode(RoundingMode.DOWN);
                distancePoiMyLocation = numberFormat.format(distanceValue / 1000) + " km " + getString(R.string.away);
            } else if (distanceValue >= 10000) { // in km mit 0 Dezimalstellen
                NumberFormat numberFormat = new DecimalFormat("0");
                numberFormat.setRoundingMode(RoundingMode.DOWN);
                distancePoiMyLocation = numberFormat.format(distanceValue / 1000) + " km " + getString(R.string.away);
            }
            distance.setText(distancePoiMyLocation);
        }
    }

    private void addDrawerItems() {
        // A LinkedHashMap keeps insertion order, so the five entries keep positions 0 to 4,
        // matching the cases in onGroupClick. None of the entries has child items.
        expandableListDetail = new LinkedHashMap<String, List<String>>();

        expandableListDetail.put(getString(R.string.all_destinations), null);
        expandableListDetail.put(getString(R.string.downloaded_destinations_menu), null);
        expandableListDetail.put(getString(R.string.privacy), null);
        expandableListDetail.put(getString(R.string.support), null);
        expandableListDetail.put(getString(R.string.imprint), null);

        expandableListView = (ExpandableListView) findViewById(R.id.navList);
        expandableListTitle = new ArrayList(expandableListDetail.keySet());
        // The adapter receives both the ordered titles and the map, so renaming or reordering an
        // entry here also changes which case in the switch handles it.
        expandableListAdapter = new MyExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Cases 0 and 1 finish this screen after opening the destination list; case 1 also
                // passes "startDownloaded" = true. Cases 2 and 4 leave this screen on the stack.
                // Case 3 starts feedback with the application context.
                switch (groupPosition) {
                    case 0:
                        Intent finishMainListActivity = new Intent(PoiActivity.this, DestinationListActivity.class);
                        finishMainListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(finishMainListActivity);
                        finish();
                        break;
                    case 1:
                        Intent runterladeListActivity = new Intent(PoiActivity.this, DestinationListActivity.class);
                        runterladeListActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        runterladeListActivity.putExtra("startDownloaded", true);
                        startActivity(runterladeListActivity);
                        finish();
                        break;
                    case 2:
                        Intent datenschutzActivityIntent = new Intent(PoiActivity.this, Datenschutz.class);
                        datenschutzActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(datenschutzActivityIntent);
                        break;
                    case 3:
                        MyApplication.startFeedback(false, getApplicationContext());
                        break;
                    case 4:
                        Intent impressumActivityIntent = new Intent(PoiActivity.this, Impressum.class);
                        impressumActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(impressumActivityIntent);
                        break;
                }
                // Returning false leaves the click unconsumed, so the list still applies its
                // default group handling after the switch.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Shows the group title followed by the list value stored for it in the map.
                Toast.makeText(getApplicationContext(),
                        expandableListTitle.get(groupPosition)
                                + " -> "
                                + expandableListDetail.get(
                                expandableListTitle.get(groupPosition)), Toast.LENGTH_SHORT
                ).show();
                return false;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the burger item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.burger) {
            // Opens the drawer from the end edge, which is the right side in left-to-right
            // layouts.
            mDrawerLayout.openDrawer(Gravity.END);
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void navigationPoi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The localized prompt is followed by the POI title in bold, rendered through
        // Html.fromHtml.
        builder.setMessage(Html.fromHtml(getString(R.string.navi_poi) + "    <b>" + MyApplication.getSelectedPoi().getPoiTitel() + "</b>"))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The event is logged before the maps intent is started, so it counts
                        // confirmations, not successful launches.
                        mFirebaseAnalytics.logEvent("NavigationExternal", null);

                        Intent intent;

                        // With a known position the URL carries both start and destination. For
                        // example, position 52.5,13.4 and POI 48.1,11.6 give
                        // "saddr=52.5,13.4&daddr=48.1,11.6". Without a position only daddr is
                        // sent, and the maps app chooses the start.
                        if (MyApplication.getSelectedPoi() != null && TourActivity.myPosition_lat != null && TourActivity.myPosition_lon != null) {
                            intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?" + "saddr=" + TourActivity.myPosition_lat + "," + TourActivity.myPosition_lon + "&daddr="
                                            + MyApplication.getSelectedPoi().getPoiLat() + ","
                                            + MyApplication.getSelectedPoi().getPoiLon()));
                            startActivity(intent);
                        } else {
                            intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps?" + "daddr="
                                            + MyApplication.getSelectedPoi().getPoiLat() + ","
                                            + MyApplication.getSelectedPoi().getPoiLon()));
                            startActivity(intent);
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes the dialog without logging or starting anything.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
