/*
 * Follows the path from a tour's route list to a POI: it sets a position, opens the tour, taps the
 * arrow on the first POI's row and starts PoiActivity with the intent that tap produced. It then
 * checks the text fields read from the tour files, the distance from the set position, the dial
 * and navigation intents, and the full-size image screen.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

/** A tour POI's detail screen, opened from its row in the route list. */
public class PoiTest extends TourTestBase {

    @Test
    public void showsThePoiFromTheTourFiles() throws Exception {
        // The position must be set before the tour opens so the distance and the navigation start
        // point use it. 50.374 − 50.356 = 0.018° of latitude, about 2.0 km.
        atPosition(50.374, 7.605); // 2 km north of the first POI
        TourActivity tour = openTour();
        ListView rows = tour.tourAdapter.getItem(0).getView().findViewById(R.id.poiList);
        // Row 0 is not a POI entry; row 1 holds the first POI, so the list must have built at
        // least two rows.
        waitFor(() -> rows.getChildCount() > 1);
        // ListView children exist only for visible rows, so the adapter position is shifted by the
        // first visible one to get the child index.
        rows.getChildAt(1 - rows.getFirstVisiblePosition()).findViewById(R.id.pfeile).performClick();
        PoiActivity poi = start(PoiActivity.class, nextStarted());
        View screen = poi.getWindow().getDecorView();

        assertEquals(View.VISIBLE, poi.findViewById(R.id.poiImageRelativeLayout).getVisibility());
        assertNotNull(((ImageView) poi.findViewById(R.id.imageView25)).getDrawable());
        assertEquals("On the Rhine bank", text(screen, R.id.poiTitel));
        assertEquals("Rheinpromenade  1", text(screen, R.id.streetHomeNumberPoi));
        assertEquals("56068 Flussstadt", text(screen, R.id.cityPoi));
        assertEquals("2.0 km " + app.getString(R.string.away), text(screen, R.id.locationPoi));
        assertEquals("The stage starts on the Rhine bank with a view of the castle.", text(screen, R.id.descriptionPoi));
        // The fax field shows a number different from the one the phone button dials below.
        assertEquals("+49 261 123451", text(screen, R.id.fax));
        assertEquals("info@example.org", text(screen, R.id.email));
        assertEquals("https://www.example.org", text(screen, R.id.web));

        poi.findViewById(R.id.telefon).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI keeps the number's spaces as the tour data has them.
        assertEquals("tel:+49 261 123450", dial.getDataString());

        poi.findViewById(R.id.poiNaviGMaps).performClick();
        press(YES);
        // saddr is the position set at the start and daddr the POI's position, both as plain
        // decimal degrees.
        assertEquals("http://maps.google.com/maps?saddr=50.374,7.605&daddr=50.356,7.605", nextStarted().getDataString());

        poi.findViewById(R.id.imageView25).performClick();
        PoiImage image = start(PoiImage.class, nextStarted());
        assertNotNull(((ImageView) image.findViewById(R.id.poi_image)).getDrawable());
        assertEquals("On the Rhine bank", text(image.getWindow().getDecorView(), R.id.poi_titel));
    }
}
