/*
 * Checks a tour's offline map in TourActivity: its download from the list tab's button, cancelling
 * it, a server answer naming no downloads, and the toggles on the list tab's map and the map tab's
 * map. The toggles switch a GoogleMap between its normal tiles and an overlay read from the
 * .mbtiles file in the tour folder. Each test first creates that file, by download, by
 * unpackOfflineMap or as an empty file, then clicks a toggle and reads the map type, zoom limits,
 * overlay transparency and the popup text. Where the order of background steps matters,
 * ShadowPausedAsyncTask's executor is replaced so the test runs each queued step itself.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.material.tabs.TabLayout;

import de.md.tourenapp.download.OffMapsDownloadTask;
import de.md.tourenapp.download.PackageDownloadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The tour's offline map: its download, and the toggle that shows the file's tiles. */
public class OfflineMapTest extends TourTestBase {

    /**
     * Whether this file exists shows whether the map download has finished.
     */
    private File mbtiles() {
        return new File(app.getFilesDir(), TOUR_DIR + "EURR_1.mbtiles");
    }

    private static String popup() {
        // Fails unless the latest dialog is a shown AlertDialog, then returns its message text.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog && d.isShowing());
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void downloadFromTheListThenTheToggleShowsTheFilesTiles() throws Exception {
        TourActivity tour = openTour();
        View list = tour.tourAdapter.getItem(0).getView();
        // Before the download the toggle is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.iconOfflineMapList).getVisibility());
        list.findViewById(R.id.button_download_map_list).performClick();
        press(YES);
        // The progress dialog comes first; an AlertDialog as the latest dialog marks the end of
        // the download.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(app.getString(R.string.popup_offline_map_download), popup());
        assertTrue(mbtiles().exists());
        // Declining in the finished popup still restarts the screen: a new TourActivity intent is
        // started and the old activity finishes.
        press(NO);
        Intent next = nextStarted();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tour.isFinishing());

        TourActivity again = start(TourActivity.class, next);
        // The fragment's view is created later than the activity, so the test waits for it.
        waitFor(() -> again.tourAdapter.getItem(0).getView() != null);
        View toggle = again.tourAdapter.getItem(0).getView().findViewById(R.id.iconOfflineMapList);
        // Once the file exists the download button is hidden.
        assertEquals(View.GONE, again.tourAdapter.getItem(0).getView().findViewById(R.id.button_download_map_list).getVisibility());
        GoogleMap small = map(again.tourAdapter.getItem(0), R.id.map);
        toggle.performClick();
        // Switching on hides the base map, limits zoom to 10 through 13 and shows the overlay
        // fully opaque.
        assertEquals(GoogleMap.MAP_TYPE_NONE, small.getMapType());
        assertEquals(10f, small.getMinZoomLevel(), 0);
        assertEquals(13f, small.getMaxZoomLevel(), 0);
        assertEquals(0f, small.getTileOverlays().get(0).getTransparency(), 0);
        assertEquals(app.getString(R.string.offline_map_popup), popup());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        TourActivity tour = openTour();
        List<Runnable> queued = new ArrayList<>();
        // Tasks are collected instead of run, so the test decides when each background step
        // happens.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        tour.tourAdapter.getItem(0).getView().findViewById(R.id.button_download_map_list).performClick();
        press(YES);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Running the first task fetches the server's answer, which queues the zip download as the
        // next task.
        queued.remove(0).run(); // the server names the map's zip, whose download is queued next
        waitFor(() -> !queued.isEmpty());
        // Cancelling in the progress dialog before the queued download runs must make that
        // download do nothing visible.
        press(NO);
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertFalse(mbtiles().exists());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The server has no tour 9999, so its answer names no downloads: the progress closes and nothing opens. */
    @Test
    public void anAnswerWithoutDownloadsClosesTheProgress() throws Exception {
        TourActivity tour = openTour();
        // The progress dialog read right after construction is the one the finished task must
        // close.
        OffMapsDownloadTask task = new OffMapsDownloadTask("", "", tour);
        Dialog progress = ShadowDialog.getLatestDialog();
        task.execute("9999", "true", "EURR", "1", app.getString(R.string.manuel_destination_loader_url));
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(progress.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** The map tab toggles the overlay on and off, with the file's zoom range while it is on. */
    @Test
    public void mapTabTogglesTheOfflineMap() throws Exception {
        // The map file is in place before the tour opens.
        unpackOfflineMap();
        TourActivity tour = openTour();
        ((TabLayout) tour.findViewById(R.id.tab_layout)).getTabAt(1).select();
        View toggle = tour.tourAdapter.getItem(1).getView().findViewById(R.id.iconOfflineMap);
        GoogleMap map = map(tour.tourAdapter.getItem(1), R.id.map_big);
        toggle.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NONE, map.getMapType());
        assertEquals(10f, map.getMinZoomLevel(), 0);
        assertEquals(13f, map.getMaxZoomLevel(), 0);
        assertEquals(app.getString(R.string.offline_map_popup), popup());
        // The last overlay is the one the toggle just added.
        TileOverlay overlay = map.getTileOverlays().get(map.getTileOverlays().size() - 1);

        toggle.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        // Switching off keeps the overlay but makes it fully transparent, and the zoom limit
        // returns to 100.
        assertEquals(1f, overlay.getTransparency(), 0);
        assertEquals(100f, map.getMaxZoomLevel(), 0);
        assertEquals(app.getString(R.string.online_map_popup), popup());

        // The overlay's tiles: the file's zoom range, and one level past maxzoom from the stored parent tile.
        TileProvider tiles = overlay.getTileProvider();
        // Zoom 9 lies below the file's range, so no tile is returned.
        assertEquals(TileProvider.NO_TILE, tiles.getTile(533, 345, 9));
        assertEquals(Color.rgb(207, 227, 196), color(tiles.getTile(533, 345, 10)));
        assertEquals(Color.rgb(242, 230, 200), color(tiles.getTile(2134, 1382, 12)));
        // Zoom 13 is one level past what the file stores: 4269 / 2 = 2134 and 2765 / 2 = 1382 give
        // the stored zoom 12 tile checked above, whose quarter is returned scaled to 512 pixels
        // with the same colour.
        Tile expanded = tiles.getTile(4269, 2765, 13);
        assertEquals(512, expanded.width);
        assertEquals(Color.rgb(242, 230, 200), color(expanded));
        // Row 2766 halves to 1383, a different parent tile, hence a different colour.
        assertEquals(Color.rgb(224, 224, 224), color(tiles.getTile(4269, 2766, 13)));
        // At zoom 14 the parent would be at zoom 13, which is not stored, so no tile exists.
        assertEquals(TileProvider.NO_TILE, tiles.getTile(8538, 5530, 14));
    }

    /** A tile file that a broken-off download left empty can't be shown: both toggles leave the map online. */
    @Test
    public void anEmptyTileFileLeavesTheMapsOnline() throws Exception {
        // The file exists but holds no data.
        write(TOUR_DIR + "EURR_1.mbtiles", "");
        TourActivity tour = openTour();
        GoogleMap small = map(tour.tourAdapter.getItem(0), R.id.map);
        tour.tourAdapter.getItem(0).getView().findViewById(R.id.iconOfflineMapList).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, small.getMapType());
        ((TabLayout) tour.findViewById(R.id.tab_layout)).getTabAt(1).select();
        GoogleMap map = map(tour.tourAdapter.getItem(1), R.id.map_big);
        tour.tourAdapter.getItem(1).getView().findViewById(R.id.iconOfflineMap).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    /** ALPN's tour 3001 with its offline map, through TourSummery's download: the toggle shows ALPN's own tiles. */
    @Test
    public void anotherDestinationsTourComesWithItsOwnMap() throws Exception {
        // Each screen is started from the intent the previous one started: the summary, the
        // package download, then the tour.
        start(TourSummery.class, pickTour("ALPN")).findViewById(R.id.overViewBtn).performClick();
        press(NO);
        start(PackageDownloadActivity.class, nextStarted());
        TourActivity tour = start(TourActivity.class, nextStarted());
        // The map file is named by band and tour number inside the destination's own tour folder.
        assertTrue(new File(app.getFilesDir(), "en/alpn01/3001/ALPN_1.mbtiles").exists());
        waitFor(() -> tour.tourAdapter.getItem(0).getView() != null);
        GoogleMap small = map(tour.tourAdapter.getItem(0), R.id.map);
        assertEquals(5, small.getMarkers().size());
        tour.tourAdapter.getItem(0).getView().findViewById(R.id.iconOfflineMapList).performClick();
        // A zoom 12 tile from ALPN's file, whose colour differs from those of the EURR file.
        assertEquals(Color.rgb(214, 204, 188), color(small.getTileOverlays().get(0).getTileProvider().getTile(2174, 1432, 12)));
    }

    private static int color(Tile tile) {
        Bitmap b = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        // The tile's bytes are decoded and the centre pixel is read; the alpha is forced to full
        // so that it compares with Color.rgb.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0xFF000000;
    }
}
