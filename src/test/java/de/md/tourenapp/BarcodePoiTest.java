/*
 * Robolectric tests for the screens that show scanned barcode POIs: the list, the map, the detail
 * and its full-size image. Each test reaches its screen through the inherited scanList or scanned
 * helpers. It then checks what the screen shows, the intents it starts and the favourites it
 * writes. The static own position in TourActivity is reset after every test.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.md.tourenapp.data.BarcodePoiBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** List, map and detail of the POIs that a barcode scan brought. */
public class BarcodePoiTest extends ScanTestBase {

    /**
     * myPosition_lat and myPosition_lon are static, so a position set by one test would otherwise
     * remain for the next.
     */
    @After
    public void forgetPosition() {
        TourActivity.myPosition_lat = null;
        TourActivity.myPosition_lon = null;
    }

    /**
     * Returns the class name of the next activity the app starts, waiting until one is started.
     */
    private String started() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void listBookmarksAPoiOpensItsDetailAndSwitchesToTheMap() {
        ListBarcodePoiActivity a = scanList();
        ListView list = a.findViewById(R.id.listPoi);
        // The scan brings two POIs: row 0 is Old Customs House with id 101, and row 1 is Bridge
        // Inn with id 102.
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Old Customs House", text(first, R.id.titel));
        assertEquals(R.drawable.bookmark_icon_list, icon(first, R.id.chevron));

        bookmark(a, 0);
        assertEquals(R.drawable.bookmarked_icon_list, icon(row(list, 0), R.id.chevron));
        // Bookmarking persists: the favourites file appears under en/eurr01 in the files dir.
        assertTrue(new File(app.getFilesDir(), "en/eurr01/favorites.json").exists());
        assertTrue(Favorites.getPoiIsFavorite(a, 101));

        // Clicking row 1 opens the detail; the test reads which POI was chosen from
        // MyApplication's selection.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(PoiBarcodeActivity.class.getName(), started());
        assertEquals(102, MyApplication.getSelectedBarcodePoi().getId());

        a.findViewById(R.id.btnMap).performClick();
        assertEquals(MapBarcodePoiActivity.class.getName(), started());
        // Switching to the map also finishes the list activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void mapShowsMarkersByCategoryAndFavouriteAndOpensTheDetail() {
        ListBarcodePoiActivity list = scanList();
        bookmark(list, 0);
        list.findViewById(R.id.btnMap).performClick();
        // The map activity is started with the same intent that the list sent.
        MapBarcodePoiActivity a = start(MapBarcodePoiActivity.class, nextStarted());
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // A zoom above 2 is taken as the sign that the activity has placed its camera on the POIs
        // before the markers are read.
        waitFor(() -> map[0] != null && map[0].getCameraPosition().zoom > 2f);

        List<Marker> markers = map[0].getMarkers();
        assertEquals(2, markers.size());
        // Marker order is not relied on: the title picks out Bridge Inn, and the other marker is
        // the house.
        Marker inn = markers.get(0).getTitle().equals("Bridge Inn") ? markers.get(0) : markers.get(1);
        Marker house = markers.get(0) == inn ? markers.get(1) : markers.get(0);
        // The inn gets its dining category pin, while the bookmarked house gets the favourite pin
        // instead of a category pin.
        assertEquals(R.drawable.pinn_poi_dining, inn.getIcon().getResourceId());
        assertEquals(R.drawable.pinn_places_fav, house.getIcon().getResourceId());
        LatLng centre = map[0].getCameraPosition().target;
        assertEquals(50.3605, centre.latitude, 1e-9);
        assertEquals(7.6005, centre.longitude, 1e-9);

        map[0].clickMarker(inn);
        assertEquals("Bridge Inn", text(map[0].buildInfoWindow(inn), R.id.textPoiInfo));
        map[0].clickInfoWindow(inn);
        assertEquals(PoiBarcodeActivity.class.getName(), started());
        assertEquals(102, MyApplication.getSelectedBarcodePoi().getId());
    }

    // Without scanned POIs (an empty list or none) and without favourites the map stays empty
    @Test
    public void mapWithoutPoisStaysEmpty() {
        // The same check runs for an empty list and for null, since both mean there was no scan.
        for (List<BarcodePoiBean> scanned : Arrays.asList(new ArrayList<BarcodePoiBean>(), null)) {
            MyApplication.setBarcodePoiList(scanned);
            MapBarcodePoiActivity a = start(MapBarcodePoiActivity.class);
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
            waitFor(() -> map[0] != null);
            // Idling once more lets any posted marker work finish before the markers are counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, map[0].getMarkers().size());
        }
    }

    // A POI with an empty media list shows no image and opens the full view without one; a
    // web address without a scheme opens as http
    @Test
    public void detailOfAPoiWithoutMediaAndWithAWebAddressWithoutScheme() {
        scanned();
        BarcodePoiBean poi = MyApplication.getBarcodePoiList().get(0);
        // Changes the POI in MyApplication's list before the detail starts, so the detail reads
        // the changed data.
        poi.getPoi().setMedias(new ArrayList<>());
        poi.getPoi().getContact().setWeb("www.example.org");
        MyApplication.setSelectedBarcodePoi(poi);
        PoiBarcodeActivity a = start(PoiBarcodeActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.poiImageRelativeLayout).getVisibility());
        a.findViewById(R.id.web).performClick();
        assertEquals("http://www.example.org", nextStarted().getDataString());
        BarcodePoiImage big = start(BarcodePoiImage.class);
        assertEquals("", text(big.findViewById(android.R.id.content), R.id.poi_titel));
    }

    private PoiBarcodeActivity detailOfTheCustomsHouse() {
        scanned();
        MyApplication.setSelectedBarcodePoi(MyApplication.getBarcodePoiList().get(0));
        return start(PoiBarcodeActivity.class);
    }

    @Test
    public void detailShowsThePoiAndItsContactAndNavigationActions() {
        // A fixed own position makes the distance text and the Maps start address predictable.
        TourActivity.myPosition_lat = 50.382;
        TourActivity.myPosition_lon = 7.601;
        PoiBarcodeActivity a = detailOfTheCustomsHouse();
        View page = a.findViewById(R.id.drawer_layout);
        assertEquals("Old Customs House", text(page, R.id.poiTitel));
        assertEquals("Zollgasse  1", text(page, R.id.streetHomeNumberPoi));
        assertEquals("56068 Flussstadt", text(page, R.id.cityPoi));
        // 2.2 km: from 50.382, 7.601 to the house at 50.3620, 7.6010 is 0.02 degrees of latitude,
        // about 2.22 km; the longitude difference adds almost nothing.
        assertEquals("2.2 km away", text(page, R.id.locationPoi));
        assertEquals("The 16th-century customs house is a small museum today.", text(page, R.id.descriptionPoi));
        ImageView image = a.findViewById(R.id.imageView25);
        assertEquals(View.VISIBLE, a.findViewById(R.id.poiImageRelativeLayout).getVisibility());
        // The image loads asynchronously; waiting for an intrinsic width of 96 tells the
        // downloaded picture apart from an empty drawable.
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 96);

        // Resource ids are stored as strings so that one table can hold the id, the action and the
        // URI.
        String[][] contacts = {{"" + R.id.telefon, Intent.ACTION_DIAL, "tel:+49 261 123450"},
                {"" + R.id.email, Intent.ACTION_SENDTO, "mailto:info@example.org"},
                {"" + R.id.web, Intent.ACTION_VIEW, "https://www.example.org"}};
        for (String[] c : contacts) {
            a.findViewById(Integer.parseInt(c[0])).performClick();
            Intent sent = nextStarted();
            assertEquals(c[1], sent.getAction());
            assertEquals(c[2], sent.getData().toString());
        }
        View contact = a.findViewById(R.id.layoutKontakt);
        a.findViewById(R.id.buttonContact).performClick();
        // The first click collapses the contact block, and the wait lets it reach a height of 3;
        // the second click restores wrap_content.
        waitFor(() -> contact.getHeight() == 3);
        a.findViewById(R.id.buttonContact).performClick();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, contact.getLayoutParams().height);

        a.findViewById(R.id.poiNaviGMaps).performClick();
        // The navigation choice is confirmed in a dialog before the Maps intent is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // saddr is the fixed own position, and daddr is the POI's coordinates.
        assertEquals("http://maps.google.com/maps?saddr=50.382,7.601&daddr=50.3620,7.6010",
                nextStarted().getData().toString());

        image.performClick();
        Intent full = nextStarted();
        assertEquals(BarcodePoiImage.class.getName(), full.getComponent().getClassName());
        BarcodePoiImage big = start(BarcodePoiImage.class, full);
        assertEquals("Stadtarchiv Flussstadt", text(big.findViewById(android.R.id.content), R.id.poi_titel));
    }

    // The favourite toggles by the bookmark icon and by the menu, which follows it
    @Test
    public void detailTogglesTheFavouriteByIconAndMenu() {
        PoiBarcodeActivity a = detailOfTheCustomsHouse();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        assertEquals(R.drawable.bookmark, menuIcon(toolbar));

        a.findViewById(R.id.poiFavorite).performClick();
        assertEquals(R.drawable.bookmarked, icon(a.findViewById(R.id.drawer_layout), R.id.poiFavorite));
        assertEquals(R.drawable.bookmarked, menuIcon(toolbar));
        assertTrue(Favorites.getPoiIsFavorite(a, 101));

        // The menu item toggles the favourite back and both icons follow; with the only favourite
        // removed, no favourites remain.
        shadowOf(a).clickMenuItem(R.id.poi_header_favoriten);
        assertEquals(R.drawable.bookmark, icon(a.findViewById(R.id.drawer_layout), R.id.poiFavorite));
        assertEquals(R.drawable.bookmark, menuIcon(toolbar));
        assertTrue(!Favorites.extistsFavorites(a));
    }

    /**
     * Fails early if the menu lacks the item, then reads which drawable resource its icon was
     * created from.
     */
    private static int menuIcon(Toolbar toolbar) {
        assertNotNull(toolbar.getMenu().findItem(R.id.poi_header_favoriten));
        return shadowOf(toolbar.getMenu().findItem(R.id.poi_header_favoriten).getIcon()).getCreatedFromResId();
    }
}
