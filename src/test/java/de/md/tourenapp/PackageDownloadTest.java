/*
 * Drives PackageDownloadActivity end to end: each test builds a download request, either from the
 * choice dialog TourSummery shows or from a server answer passed as the "customer_order_json"
 * extra, then starts the activity. Results are read from three places: the activity started next,
 * the files that appear under the app's files directory, and the activity's own progress views and
 * finishing state. Within a test, intents are taken off the started-activity queue in order, so
 * each nextStarted call returns the one after the last call. Any of these calls consumed earlier
 * is not seen again.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import de.md.tourenapp.download.MDTourDowloadJSONLoader;
import de.md.tourenapp.download.MDTourDowloadJSONOffMapsLoader;
import de.md.tourenapp.download.PackageDownloadActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** PackageDownloadActivity fetches the packages the content server names and unpacks them. */
public class PackageDownloadTest extends TourTestBase {

    /**
     * Resolves the path against the app's private files directory. Passing TOUR_DIR alone checks
     * whether the tour's directory was created at all.
     */
    private boolean exists(String path) {
        return new File(app.getFilesDir(), path).exists();
    }

    /** The intent TourSummery gives for the chosen download button. */
    private Intent downloadIntent(int button) {
        // This only offers the download choice while the tour has no files; once they are
        // unpacked, the same button opens the tour screen instead (see TourSummaryTest). The
        // following press picks the option, and its resulting intent is returned unstarted.
        start(TourSummery.class, pickTour()).findViewById(R.id.overViewBtn).performClick();
        press(button);
        return nextStarted();
    }

    @Test
    public void downloadsTheTourAndOpensIt() {
        // The positive choice is checked on the tour's own files only; the map file is asserted
        // only after the negative choice.
        PackageDownloadActivity d = start(PackageDownloadActivity.class, downloadIntent(DialogInterface.BUTTON_POSITIVE));
        Intent next = nextStarted();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(exists(TOUR_DIR + "en_tour.json"));
        assertTrue(exists(TOUR_DIR + "eurr_tour_1_poi_1.png"));
        assertTrue(MyApplication.isSelectedTourDownloaded(app));
        // After the run, the progress views keep the last package's title and its final
        // percentage.
        assertEquals("From the Rhine to the Moselle", ((TextView) d.findViewById(R.id.package_download_current)).getText().toString());
        assertEquals("100%", ((TextView) d.findViewById(R.id.package_download_progress_text)).getText().toString());
        assertTrue(d.isFinishing());
    }

    /** Unzip targets: a tour and its map go to <lang>/<code>/<tourId>, destinations to <lang>/destinations. */
    @Test
    public void unpacksEachPackageWhereItsKindBelongs() {
        // The negative choice is "tour + offline map", so the map's mbtiles must land beside the
        // tour files.
        start(PackageDownloadActivity.class, downloadIntent(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(TourActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(exists(TOUR_DIR + "en_tour.json"));
        assertTrue(exists(TOUR_DIR + "EURR_1.mbtiles"));

        // The destinations update as the list passes it on: the server's answer for the version the app has.
        String answer = MDTourDowloadJSONLoader.getExistDownloadJsonForManualDL("destinations", "1",
                app.getString(R.string.manuel_destination_loader_url));
        // The intent carries only the server answer, with no tour extras, and the screen opened
        // afterwards is the destination list rather than a tour.
        start(PackageDownloadActivity.class, new Intent(app, PackageDownloadActivity.class).putExtra("customer_order_json", answer));
        assertEquals(DestinationListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(exists("en/destinations/en_destinations.json"));
        assertTrue(exists("en/destinations/packageData.json"));
    }

    /** The tour's zip can't be fetched (the server has no tour 9999): the map is not fetched next and no tour opens. */
    @Test
    public void aFailedDownloadStopsAndOpensNothing() {
        // Its returned intent is not used here.
        pickTour();
        // The replace touches only the tour zip's URL. The map package keeps its entry, yet the
        // map is still not fetched once the tour fails.
        String answer = MDTourDowloadJSONOffMapsLoader.getExistDownloadJsonForManualDL("1001", "true", "EURR", "1",
                app.getString(R.string.manuel_destination_loader_url)).replace("tours/1001", "tours/9999");
        PackageDownloadActivity d = start(PackageDownloadActivity.class, new Intent(app, PackageDownloadActivity.class).putExtra("customer_order_json", answer));
        // The failure also ends with the activity finishing. Waiting on it makes the checks below
        // run after the attempt is over.
        waitFor(d::isFinishing);
        // Nothing is started at all, neither the tour nor any other screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!exists(TOUR_DIR + "EURR_1.mbtiles"));
    }

    @Test
    public void offlineShowsANoticeAndCloses() {
        // With a null active network, ConnectivityManager reports the device as offline before the
        // download starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PackageDownloadActivity d = start(PackageDownloadActivity.class, downloadIntent(DialogInterface.BUTTON_POSITIVE));
        ShadowAlertDialog notice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.connection_problem), notice.getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(d.isFinishing());
        // Even the tour's directory is absent, so nothing was written before the notice.
        assertTrue(!exists(TOUR_DIR));
    }
}
