/*
 * Covers TourSummery for the picked tour in both states. Without its files, the summary shows the
 * tour's data and a collapsible cost section, and its button opens a download choice whose options
 * start PackageDownloadActivity or cancel. Once unpackTour has put the files in place, the same
 * button reads "show tour" and opens TourActivity. The downloaded state is decided when the
 * summary starts, so the files must exist before start is called.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import de.md.tourenapp.download.PackageDownloadActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The tour summary shows the tour and opens it, or offers its download. */
public class TourSummaryTest extends TourTestBase {

    @Test
    public void showsTheTourAndOffersTheDownload() {
        TourSummery s = start(TourSummery.class, pickTour());
        View screen = s.getWindow().getDecorView();
        assertEquals("1", text(screen, R.id.numberErlebnis));
        // The title is shown in upper case; the tour data holds it as "From the Rhine to the
        // Moselle".
        assertEquals("FROM THE RHINE TO THE MOSELLE", text(screen, R.id.titelErlebnis));
        assertEquals("4 h, 52 km", text(screen, R.id.infoErlebnis));
        assertEquals("A day on the river.", text(screen, R.id.teaser));
        assertEquals(R.drawable.bicycle, shadowOf(((ImageView) s.findViewById(R.id.transport_icon_1)).getDrawable()).getCreatedFromResId());
        // This tour has one transport icon, so the second slot is removed from the layout.
        assertEquals(View.GONE, s.findViewById(R.id.transport_icon_2).getVisibility());
        // INVISIBLE rather than GONE keeps the icon's space in the layout while the tour is not
        // downloaded.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.iconDownloaded).getVisibility());

        // The cost section opens on a tap and closes on the next.
        assertEquals("Free admission.", text(screen, R.id.textKosten));
        View costs = s.findViewById(R.id.layoutKosten);
        // The collapsed cost section is 3 px high once laid out.
        waitFor(() -> costs.getHeight() == 3);
        s.findViewById(R.id.buttonClick).performClick();
        waitFor(() -> costs.getHeight() > 3);
        s.findViewById(R.id.buttonClick).performClick();
        // The layout params are checked instead of the measured height, so the collapsed height
        // counts as soon as the click sets it.
        assertEquals(3, costs.getLayoutParams().height);

        // Not downloaded: the button asks how to download; "tour + offline map" starts the download.
        s.findViewById(R.id.overViewBtn).performClick();
        // The negative button is "tour + offline map", which is why offmaps is "true" below.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent download = nextStarted();
        assertEquals(PackageDownloadActivity.class.getName(), download.getComponent().getClassName());
        // The extras name the content code, the band and the tour number that the download request
        // is built from.
        assertEquals("1001", download.getStringExtra("manual_contentcode"));
        assertEquals("true", download.getStringExtra("offmaps"));
        assertEquals("EURR", download.getStringExtra("band_id"));
        assertEquals("1", download.getStringExtra("tour_no"));

        // Cancel leaves the screen as it is.
        s.findViewById(R.id.overViewBtn).performClick();
        // The neutral button is cancel.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // The download intent was already taken off the queue above, so null here means cancel
        // started nothing new.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadedTourOpensTheTourScreen() throws Exception {
        unpackTour();
        TourSummery s = start(TourSummery.class, pickTour());
        assertEquals(View.VISIBLE, s.findViewById(R.id.iconDownloaded).getVisibility());
        // Once downloaded, the button's label changes from the download offer to tour_show.
        assertEquals(app.getString(R.string.tour_show), text(s.getWindow().getDecorView(), R.id.overViewBtn));
        s.findViewById(R.id.overViewBtn).performClick();
        assertEquals(TourActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
