/*
 * Shows the details of the point of interest held as MyApplication's selected barcode POI: its
 * image, title, address, distance from the last known position, description and contact data, with
 * a favorite toggle and a side navigation drawer. onCreate reads that shared selection many times,
 * so it must be set before this screen starts. It builds the drawer, fills the views and wires
 * click handlers that dial, mail, browse, open the image screen or ask to start external
 * navigation. The favorite flag lives on the selected object and in Favorites storage, and
 * togglePoiFavorite keeps both, the bookmark icon and the toolbar menu in step.
 */
package de.md.tourenapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.squareup.picasso.Picasso;

import de.md.tourenapp.helper.CircleImageView;
import de.md.tourenapp.helper.MyExpandableListAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Detail screen for the barcode POI, whose state comes from MyApplication's static selection
 * rather than from the starting Intent.
 */
public class PoiBarcodeActivity extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    Toolbar toolbar;

    ExpandableListView expandableListView;
    MyExpandableListAdapter expandableListAdapter;
    /**
     * Group titles in the same order as the keys of expandableListDetail; a title's index here is
     * the group position that onGroupClick switches on.
     */
    List expandableListTitle;
    /**
     * Maps each drawer group title to its child list, which addDrawerItems sets to null for every
     * entry.
     */
    LinkedHashMap expandableListDetail;

    TextView distance;
    /**
     * Last formatted distance text, written only by distanceInMeter and only when a position is
     * known.
     */
    String distancePoiMyLocation;
    /**
     * Default image URL of the POI's first media entry; stays null when there is none.
     */
    String myUrl;
    ImageView poiFavorite;
    /**
     * Created in onCreate and used later by the navigation dialog and by togglePoiFavorite, so
     * those handlers depend on onCreate having run first.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poi_barcode);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The navigation icon is wired to onBackPressed below, so it behaves like the system back
        // action.
        toolbar.setNavigationIcon(R.mipmap.pfeil_links);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        addDrawerItems();
        // The close icon inside the drawer closes every open drawer, not only the one it sits in.
        ImageView cancelDrawer = (ImageView) findViewById(R.id.cancelButton6);
        cancelDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "PoiDetail", null);


        CircleImageView view = (CircleImageView) this.findViewById(R.id.view);
        // farbe is a static field, so this value applies to every CircleImageView that reads it,
        // not just the one found above.
        CircleImageView.farbe = "#FFFFFF";
        final View poiImageRelativeLayout = findViewById(R.id.poiImageRelativeLayout);
        // The image area starts hidden and becomes visible only once a default image URL is found
        // and handed to Picasso.
        poiImageRelativeLayout.setVisibility(View.GONE);

        final ImageView poiImage = (ImageView) findViewById(R.id.imageView25);
        if (MyApplication.getSelectedBarcodePoi().getPoi().getMedias()!=null && !MyApplication.getSelectedBarcodePoi().getPoi().getMedias().isEmpty()) {
            // Only the first media entry is considered.
            if (MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getDefaultImageUrl()!=null) {
                myUrl = MyApplication.getSelectedBarcodePoi().getPoi().getMedias().get(0).getDefaultImageUrl();
                Picasso.with(this).
                        load(myUrl).
                        into(poiImage);
                // Becomes visible right away, while Picasso loads the image into poiImage
                // asynchronously.
                poiImageRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
        // Attached even when no image exists; in that case the area stays GONE, and a GONE view
        // receives no taps.
        poiImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(PoiBarcodeActivity.this, BarcodePoiImage.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing image screen in the task and drops
                // the activities above it instead of stacking a new copy.
                imageIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(imageIntent);
            }
        });

        final TextView titel = (TextView) findViewById(R.id.poiTitel);
        titel.setText(MyApplication.getSelectedBarcodePoi().getTitle());

        ImageView  navigate = (ImageView) findViewById(R.id.poiNaviGMaps);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationPoi();
            }
        });

        TextView streetHomeNumber = (TextView) findViewById(R.id.streetHomeNumberPoi);
        // Street and house number are joined with two spaces and a missing part is skipped, so
        // street "Main St" with number "5" gives "Main St  5", and neither part gives an empty
        // text.
        String strName="";
        if (MyApplication.getSelectedBarcodePoi().getPoi().getAddress().getStreet()!=null){
            strName = strName + MyApplication.getSelectedBarcodePoi().getPoi().getAddress().getStreet();
        }
        if (MyApplication.getSelectedBarcodePoi().getPoi().getAddress().getNumber()!=null){
            strName = strName + "  " + MyApplication.getSelectedBarcodePoi().getPoi().getAddress().getNumber();
        }
        streetHomeNumber.setText(strName);

        poiFavorite = (ImageView) findViewById(R.id.poiFavorite);
        // Only the filled bookmark icon is set here; for a POI that is not a favorite, the icon
        // from the layout stays.
        if(MyApplication.getSelectedBarcodePoi().isFavorite()){
            poiFavorite.setImageResource(R.drawable.bookmarked);
        }
        poiFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePoiFavorite();
            }
        });
        // distance must be assigned before distanceInMeter runs, because that method writes its
        // result into this view.
        distance = (TextView) findViewById(R.id.locationPoi);
        distanceInMeter();

        final TextView city = (TextView) findViewById(R.id.cityPoi);
        city.setText(MyApplication.getSelectedBarcodePoi().getPoi().getAddress().getLocation());

        TextView description = (TextView) findViewById(R.id.descriptionPoi);
        if (MyApplication.getSelectedBarcodePoi().getPoi().getDescription()!=null) {
            // A description equal to the text "null" in any letter case counts as missing and
            // leaves the layout's text in place.
            if (!MyApplication.getSelectedBarcodePoi().getPoi().getDescription().equalsIgnoreCase("null")) {
                description.setText(MyApplication.getSelectedBarcodePoi().getPoi().getDescription());
            }
        }

        TextView telefon = (TextView) findViewById(R.id.telefon);
        // The whole contact section, including the contact button and its collapsing, is set up
        // only when a contact object exists; otherwise those views keep their layout state.
        if (MyApplication.getSelectedBarcodePoi().getPoi().getContact()!=null) {
            if (MyApplication.getSelectedBarcodePoi().getPoi().getContact().getPhone() != null) {
                telefon.setText(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getPhone());
                telefon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // The number is read from the view's text at click time, which is the
                        // phone value set just above.
                        intent.setData(Uri.parse("tel:" + ((TextView) v).getText().toString()));
                        startActivity(intent);
                    }
                });
                findViewById(R.id.poiphone_layout).setVisibility(View.VISIBLE);

            } else {
                // Hiding the enclosing row removes both the label and its value from the screen.
                findViewById(R.id.poiphone_layout).setVisibility(View.GONE);
            }

            TextView fax = (TextView) findViewById(R.id.fax);
            if (MyApplication.getSelectedBarcodePoi().getPoi().getContact().getFax() != null) {
                fax.setText(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getFax());
                findViewById(R.id.poifax_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.poifax_layout).setVisibility(View.GONE);
            }

            TextView email = (TextView) findViewById(R.id.email);
            if (MyApplication.getSelectedBarcodePoi().getPoi().getContact().getEmail() != null) {
                email.setText(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getEmail());
                email.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle
                        // email.
                        intent.setData(Uri.parse("mailto:" + ((TextView) v).getText().toString()));
                        startActivity(intent);
                    }
                });
                findViewById(R.id.poiemail_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.poiemail_layout).setVisibility(View.GONE);
            }

            TextView web = (TextView) findViewById(R.id.web);
            if (MyApplication.getSelectedBarcodePoi().getPoi().getContact().getWeb() != null) {
                web.setText(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getWeb());
                web.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // An address without a scheme, such as www.example.org, opens as http.
                        String url = ((TextView) v).getText().toString();
                        intent.setData(Uri.parse(Uri.parse(url).getScheme() == null ? "http://" + url : url));
                        startActivity(intent);
                    }
                });
                findViewById(R.id.poiweb_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.poiweb_layout).setVisibility(View.GONE);
            }

            final Button buttonKontakt = (Button) findViewById(R.id.buttonContact);
            // The button is hidden only when each of the four fields equals the empty string; a
            // single non-empty field, or a null one, since null never equals "", keeps it visible.
            if ("".equals(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getPhone()) &&
                    "".equals(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getFax()) &&
                    "".equals(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getEmail()) &&
                    "".equals(MyApplication.getSelectedBarcodePoi().getPoi().getContact().getWeb())) {
                // INVISIBLE still reserves the button's space in the layout, unlike the GONE used
                // for the contact rows.
                buttonKontakt.setVisibility(View.INVISIBLE);
            } else {
                buttonKontakt.setVisibility(View.VISIBLE);
            }
            final View layoutKontakt = findViewById(R.id.layoutKontakt);
            // toggles the contact area between collapsed (3 px) and full height
            buttonKontakt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getHeight returns the laid-out height in pixels, so any height other than
                    // exactly 3, including the full height, takes the collapse branch.
                    if (layoutKontakt.getHeight() == 3) {
                        ViewGroup.LayoutParams layoutParams = layoutKontakt.getLayoutParams();
                        // WRAP_CONTENT lets the area grow back to the height its rows need, and
                        // the up arrow marks it as expanded.
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutKontakt.setLayoutParams(layoutParams);
                        layoutKontakt.setBackgroundColor(Color.WHITE);
                        buttonKontakt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                    } else {
                        ViewGroup.LayoutParams layoutParams = layoutKontakt.getLayoutParams();
                        layoutKontakt.setBackgroundColor(Color.WHITE);
                        // Collapsing sets a fixed 3-pixel height, which is the value the check
                        // above looks for on the next tap.
                        layoutParams.height = 3;
                        layoutKontakt.setLayoutParams(layoutParams);
                        buttonKontakt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
                    }
                }
            });
        }
    }


    /**
     * Computes the straight-line distance in meters from TourActivity's static last position to
     * the POI's coordinates with Location.distanceTo, formats it in one of three ranges and shows
     * it; without a known latitude it does nothing, and the longitude is taken to be set along
     * with it.
     */
    public void distanceInMeter() {
        if (TourActivity.myPosition_lat != null) {
        // The provider name is left empty because these Location objects only carry coordinates
        // for the distance calculation.
        Location locationA = new Location("");
            locationA.setLatitude(TourActivity.myPosition_lat);
            locationA.setLongitude(TourActivity.myPosition_lon);

        Location locationB = new Location("");
            locationB.setLatitude(new Double(MyApplication.getSelectedBarcodePoi().getCoordinates().getLat()));
            locationB.setLongitude(new Double(MyApplication.getSelectedBarcodePoi().getCoordinates().getLon()));

        double distance = locationA.distanceTo(locationB);
        // Whole meters below one kilometer, truncated by RoundingMode.DOWN: 847.9 m shows as "847
        // m".
        if (distance < 1000) {
            DecimalFormat sf2 = new DecimalFormat("0");
            sf2.setRoundingMode(RoundingMode.DOWN);
            distancePoiMyLocation = sf2.format(distance) + " m " + getString(R.string.away);
        } else if (distance >= 1000 && distance < 10000) {
            DecimalFormat sf2 = new DecimalFormat("0.0");
            sf2.setRoundingMode(RoundingMode.DOWN);
            distancePoiMyLocation = sf2.format(distance / 1000) + " km " + getString(R.string.away);
        } else if (distance >= 10000) {
            DecimalFormat sf2 = new DecimalFormat("0");
            sf2.setRoundingMode(RoundingMode.DOWN);
            distancePoiMyLocation = sf2.format(distance / 1000) + " km " + getString(R.string.away);
        }
        // Runs only inside the position check, so without a known position the view keeps its
        // previous text.
        this.distance.setText(distancePoiMyLocation);
    }
}

    /**
     * Builds the drawer's five top-level entries with no children; the LinkedHashMap keeps
     * insertion order, so group positions 0 to 4 follow the order of the put calls below, and two
     * strings that resolve to the same text would collapse into one entry and shift every later
     * position.
     */
    private void addDrawerItems() {
        expandableListDetail = new LinkedHashMap<String, List<String>>();
        expandableListDetail.put(getString(R.string.all_destinations), null);
        expandableListDetail.put(getString(R.string.downloaded_destinations_menu), null);
        expandableListDetail.put(getString(R.string.privacy), null);
        expandableListDetail.put(getString(R.string.support), null);
        expandableListDetail.put(getString(R.string.imprint), null);
        expandableListView = (ExpandableListView) findViewById(R.id.navList);
        expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
        expandableListAdapter = new MyExpandableListAdapter(this, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Positions 0 and 1 both open the destination list, 1 adding the startDownloaded
                // extra; 2 opens Datenschutz, 3 starts feedback and 4 opens Impressum.
                switch (groupPosition) {
                    case 0:
                        Intent intent = new Intent(PoiBarcodeActivity.this, DestinationListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Finishing here removes this detail screen from the back stack, while the
                        // privacy and imprint screens at positions 2 and 4 leave it underneath.
                        finish();
                        break;
                    case 1:
                        intent = new Intent(PoiBarcodeActivity.this, DestinationListActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("startDownloaded", true);
                        startActivity(intent);
                        finish();
                        break;
                    case 2:
                        intent = new Intent(PoiBarcodeActivity.this, Datenschutz.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                    case 3:
                        MyApplication.startFeedback(false, getApplicationContext());
                        break;
                    case 4:
                        intent = new Intent(PoiBarcodeActivity.this, Impressum.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
                // Returning false lets the list go on with its own default group click handling
                // after the switch has run.
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Shows the group title together with that group's child list, which is null for
                // every group built here.
                Toast.makeText(getApplicationContext(), expandableListTitle.get(groupPosition)
                        + " -> " + expandableListDetail.get(
                        expandableListTitle.get(groupPosition)), Toast.LENGTH_SHORT
                ).show();
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is chosen only when the options menu is created; later changes are applied
        // directly to the toolbar by togglePoiFavorite.
        if(MyApplication.getSelectedBarcodePoi().isFavorite()) {
            getMenuInflater().inflate(R.menu.menu_favorite_on, menu);
        }else{
            getMenuInflater().inflate(R.menu.menu_favorite_off, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.burger:
                // Opens the drawer anchored at the end edge, which is the one closed by the cancel
                // icon set up in onCreate.
                mDrawerLayout.openDrawer(Gravity.END);
                return true;
            case R.id.poi_header_favoriten:
                togglePoiFavorite();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigationPoi() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PoiBarcodeActivity.this);
        // The POI title is added in bold after the prompt text, and setCancelable(false) keeps the
        // dialog from closing by back press or outside tap, so only the two buttons dismiss it.
        builder.setMessage(Html.fromHtml(getString(R.string.navi_poi) + "    <b>" + MyApplication.getSelectedBarcodePoi().getTitle()+"</b>"))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mFirebaseAnalytics.logEvent("NavigationExternal", null);
                        if (MyApplication.getSelectedBarcodePoi() != null) {
                            // With both coordinates of the last position known, the maps URL
                            // carries both a start (saddr) and a destination (daddr); otherwise it
                            // carries only the destination, and the maps app chooses the start.
                            if ((TourActivity.myPosition_lat != null) && (TourActivity.myPosition_lon != null)) {

                                Double latitude = new Double(MyApplication.getSelectedBarcodePoi().getCoordinates().getLat());
                                Double longitude = new Double(MyApplication.getSelectedBarcodePoi().getCoordinates().getLon());
                                // definiere intent mit Ziel und start
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?" + "saddr=" + TourActivity.myPosition_lat + "," + TourActivity.myPosition_lon + "&daddr="  +
                                                MyApplication.getSelectedBarcodePoi().getCoordinates().getLat() + "," + MyApplication.getSelectedBarcodePoi().getCoordinates().getLon()));
                                startActivity(intent);
                            }else{
                                // definiere intent mit Ziel und start
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                        Uri.parse("http://maps.google.com/maps?" +"daddr="  +
                                                MyApplication.getSelectedBarcodePoi().getCoordinates().getLat() + "," + MyApplication.getSelectedBarcodePoi().getCoordinates().getLon()));
                                startActivity(intent);
                            }
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes the dialog without logging an event or starting navigation.
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Flips the favorite state of the selected barcode POI, updates the stored favorites, logs the
     * change with the selected destination's band, and swaps the bookmark icon and toolbar menu; a
     * selected destination must exist, because its band is read in both branches.
     */
    private void togglePoiFavorite() {
        if (MyApplication.getSelectedBarcodePoi() != null) {
            if (MyApplication.getSelectedBarcodePoi().isFavorite()) {
                // Removal is done by the POI's id, so the stored entry is matched by identifier
                // and not by object.
                Favorites.removeFavorite(this, MyApplication.getSelectedBarcodePoi().getId());
                MyApplication.getSelectedBarcodePoi().setFavorite(false);
                Bundle bundle = new Bundle();
                bundle.putString("Band_id", MyApplication.getSelectedDestination().getBand());
                mFirebaseAnalytics.logEvent("FavoriteDeleted", bundle);
                poiFavorite.setImageResource(R.drawable.bookmark);
                // Swapping the menu here is needed because onCreateOptionsMenu picked the menu
                // from the old flag when the screen was created.
                toolbar.getMenu().clear();                        //Remove old menu
                toolbar.inflateMenu(R.menu.menu_favorite_off);    //Inflate new menu

            } else {
                // The flag is set before storing, so the object handed to Favorites already
                // carries favorite set to true.
                MyApplication.getSelectedBarcodePoi().setFavorite(true);
                // An existing favorites file gets the POI appended; otherwise a new file is
                // created with this POI as its first entry.
                if (Favorites.extistsFavorites(this)) {
                    Favorites.addFavoritesObject(this, MyApplication.getSelectedBarcodePoi());
                } else {
                    Favorites.createFileFavorites(this, MyApplication.getSelectedBarcodePoi());
                }
                Bundle bundle = new Bundle();
                bundle.putString("Band_id", MyApplication.getSelectedDestination().getBand());
                mFirebaseAnalytics.logEvent("FavoriteAdded", bundle);
                poiFavorite.setImageResource(R.drawable.bookmarked);
                toolbar.getMenu().clear();                        //Remove old menu
                toolbar.inflateMenu(R.menu.menu_favorite_on);    //Inflate new menu
            }
        }
    }
}
