package de.md.tourenapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import de.md.tourenapp.fragmente.TourTabFragmentList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Before;

/** Steps shared by the tour tests: picking tour 1001 of EURR, its files, its maps. */
public abstract class TourTestBase extends AppTestBase {

    /** Where the app keeps tour 1001 of EURR in English. */
    protected static final String TOUR_DIR = "en/eurr01/1001/";

    @Before
    public void english() {
        MyApplication.setLanguage(app, "en");
        TourTabFragmentList.offlinemapActive = false;
        TourTabFragmentList.firstVisibleListPosition = 0;
    }

    /** Lets the app read the device position, which is the given one. */
    protected void atPosition(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** As a user does: EURR's detail screen, then a tap on its first tour; returns TourSummery's intent. */
    protected Intent pickTour() {
        return pickTour("EURR");
    }

    /** The same for the destination of the band. */
    protected Intent pickTour(String band) {
        MyApplication.setSelectedDestination(MyApplication.getDestinationBeanByBandName(app, band));
        DestinationDetailActivity detail = start(DestinationDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.listViewMain).isEnabled());
        ListView list = detail.findViewById(R.id.listViewMain);
        list.performItemClick(null, 2, 2);
        return nextStarted();
    }

    /** The files the content server serves for tour 1001, as a download unpacks them. */
    protected void unpackTour() throws IOException {
        copy(Paths.get("stubs/server/data/content/tours/1001"));
    }

    protected void unpackOfflineMap() throws IOException {
        copy(Paths.get("stubs/server/data/content/maps"));
    }

    private void copy(Path from) throws IOException {
        File dir = new File(app.getFilesDir(), TOUR_DIR);
        dir.mkdirs();
        try (var files = Files.list(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, new File(dir, f.getFileName().toString()).toPath());
            }
        }
    }

    /** Picks the downloaded tour and opens the tour screen as TourSummery does; waits for both small and big map. */
    protected TourActivity openTour() throws IOException {
        unpackTour();
        return openUnpackedTour();
    }

    /** The same with the tour's files already in place. */
    protected TourActivity openUnpackedTour() {
        start(TourSummery.class, pickTour()).findViewById(R.id.overViewBtn).performClick();
        TourActivity tour = start(TourActivity.class, nextStarted());
        waitFor(() -> tour.tourAdapter.getItem(1).getView() != null);
        map(tour.tourAdapter.getItem(0), R.id.map);
        map(tour.tourAdapter.getItem(1), R.id.map_big);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the location permission requests
        }
        return tour;
    }

    /** The map of the fragment's map fragment, once the app has got it. */
    protected static GoogleMap map(Fragment fragment, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
