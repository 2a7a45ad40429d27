package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import de.md.tourenapp.download.PackageDownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tour screen's route list, map and info tabs, and its update check. */
public class TourTest extends TourTestBase {

    /** The route list row at the position as the list builds it: number, icon, title, distance. */
    private static String entry(ListView rows, int position) {
        View v = row(rows, position);
        int icon = shadowOf(((ImageView) v.findViewById(R.id.poiIcon)).getDrawable()).getCreatedFromResId();
        return text(v, R.id.poiNumber) + "|" + (icon == R.mipmap.waypoint ? "waypoint" : "poi")
                + "|" + text(v, R.id.poiNameOne) + "|" + text(v, R.id.distance);
    }

    @Test
    public void routeListShowsTheEntriesAndTheSmallMapFollowsTheScroll() throws Exception {
        TourActivity tour = openTour();
        ListView rows = tour.tourAdapter.getItem(0).getView().findViewById(R.id.poiList);
        // Each row shows the distance to the next entry.
        assertEquals("1|poi|On the Rhine bank|570 m", entry(rows, 1));
        assertEquals("|waypoint|Along the Rhine|390 m", entry(rows, 2));
        assertEquals("2|poi|At the confluence|1.2 km", entry(rows, 3));
        assertEquals("3|poi|On the Moselle bank|", entry(rows, 4));

        GoogleMap small = map(tour.tourAdapter.getItem(0), R.id.map);
        assertEquals(4, small.getMarkers().size());
        assertEquals(1, small.getPolylines().size());
        Marker first = small.getMarkers().get(0);
        Marker waypoint = small.getMarkers().get(1);

        // Scrolled by one row, the waypoint below the top row becomes the active entry; back, the first POI.
        rows.setSelection(1);
        waitFor(() -> waypoint.getZIndex() == Float.MAX_VALUE);
        assertEquals(R.mipmap.waypoint_active, waypoint.getIcon().getResourceId());
        assertEquals(new LatLng(50.361, 7.607), small.getCameraPosition().target);
        rows.setSelection(0);
        waitFor(() -> first.getZIndex() == Float.MAX_VALUE);
        assertEquals(R.mipmap.waypoint, waypoint.getIcon().getResourceId());
        assertEquals(new LatLng(50.356, 7.605), small.getCameraPosition().target);
    }

    /**
     * Without location permission: a meeting point without a position gets no marker and zoom to
     * all leaves it out, on both maps; back on a tab after leaving it, its map has one set of
     * markers and one route.
     */
    @Test
    public void mapsLeaveOutAnEntryWithoutPositionAndKeepOneSetOfMarkersAcrossTabs() throws Exception {
        unpackTour();
        String entries = Files.readString(new File(app.getFilesDir(), TOUR_DIR + "en_tour.json").toPath());
        write(TOUR_DIR + "en_tour.json", entries.replace("\"entries\": [", "\"entries\": [{\"title\": \"Meeting point\"},"));
        TourActivity tour = openUnpackedTour();
        GoogleMap[] maps = {map(tour.tourAdapter.getItem(0), R.id.map), map(tour.tourAdapter.getItem(1), R.id.map_big)};
        TabLayout tabs = tour.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        for (int tab : new int[] {0, 1}) {
            tabs.getTabAt(tab).select();
            tour.tourAdapter.getItem(tab).getView().findViewById(R.id.iconLayer).performClick();
            assertEquals(4, maps[tab].getMarkers().size());
            assertEquals(1, maps[tab].getPolylines().size());
            assertEquals(50.36025, maps[tab].getCameraPosition().target.latitude, 1e-9);
            assertEquals(7.5985, maps[tab].getCameraPosition().target.longitude, 1e-9);
        }
    }

    @Test
    public void mapTabShowsTheRouteAndLeadsToPoiAndNavigationThenInfoAndBack() throws Exception {
        atPosition(50.3, 7.5);
        TourActivity tour = openTour();
        GoogleMap map = map(tour.tourAdapter.getItem(1), R.id.map_big);
        assertEquals(4, map.getMarkers().size());
        assertEquals(0, map.getMarkers().get(0).getIcon().getResourceId()); // numbered: drawn with its number
        assertEquals(R.mipmap.waypoint, map.getMarkers().get(1).getIcon().getResourceId());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());

        TabLayout tabs = tour.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(4, map.getMarkers().size());
        View tab = tour.tourAdapter.getItem(1).getView();

        tab.findViewById(R.id.iconStandort).performClick();
        assertEquals(new LatLng(50.3, 7.5), map.getCameraPosition().target);
        tab.findViewById(R.id.iconLayer).performClick();
        assertEquals(50.36025, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(7.5985, map.getCameraPosition().target.longitude, 1e-9);

        Marker poi = map.getMarkers().get(0);
        map.clickMarker(poi);
        map.clickInfoWindow(poi);
        assertEquals(PoiActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("On the Rhine bank", MyApplication.getSelectedPoi().getPoiTitel());

        tab.findViewById(R.id.iconNaviPoi).performClick();
        press(YES);
        Intent navigation = nextStarted();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertEquals("http://maps.google.com/maps?saddr=50.3,7.5&daddr=50.356,7.605", navigation.getDataString());

        tabs.getTabAt(2).select();
        waitFor(() -> tour.tourAdapter.getItem(2).getView() != null);
        View info = tour.tourAdapter.getItem(2).getView();
        assertEquals("From the Rhine to the Moselle", ((TextView) info.findViewById(R.id.tourTitel)).getText().toString());
        assertEquals("The stage follows the river to its mouth.", ((TextView) info.findViewById(R.id.tourDiscription)).getText().toString().trim());

        // Back from the info tab, the route list is still there with its small map.
        tabs.getTabAt(0).select();
        assertEquals(4, map(tour.tourAdapter.getItem(0), R.id.map).getMarkers().size());
    }

    /** A tour whose file is gone: the tour screen opens with no route entries and no polyline, on every tab. */
    @Test
    public void tourWithoutItsFileOpensWithAnEmptyRouteOnEveryTab() {
        pickTour();
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        assertEquals(0, tour.getPoiList().size());
        tour.readPolyLine();
        TabLayout tabs = tour.findViewById(R.id.tab_layout);
        for (int tab : new int[] {1, 2, 0}) {
            tabs.getTabAt(tab).select();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The user leaves before the update check answers: no offer over the closed screen. */
    @Test
    public void noUpdateOfferAfterTheUserLeft() throws Exception {
        unpackTour();
        write(TOUR_DIR + "packageData.json", "{\"version\":\"0\"}");
        pickTour();
        List<Runnable> checks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        ActivityController<TourActivity> c = Robolectric.buildActivity(TourActivity.class).setup();
        c.get().finish();
        c.pause().stop().destroy();
        checks.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** The update check sends the local package's version: an older one gets the offer, the same one none. */
    @Test
    public void updateIsOfferedOnlyForAnOlderTourPackage() throws Exception {
        unpackTour();
        start(TourSummery.class, pickTour()).findViewById(R.id.overViewBtn).performClick();
        Intent tourIntent = nextStarted();
        start(TourActivity.class, tourIntent); // the server's version "1"
        write(TOUR_DIR + "packageData.json", "{\"version\":\"0\"}");
        start(TourActivity.class, tourIntent);
        // The checks run one after another, so when the second is answered the first is too.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.update_message), message.getText().toString());

        press(YES);
        Intent download = nextStarted();
        assertEquals(PackageDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("customer_order_json").contains("\"targetdir\":\"1001\""));
    }
}
