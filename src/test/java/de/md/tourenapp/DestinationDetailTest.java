/*
 * Drives DestinationDetailActivity and checks its list, where row 0 holds the cover, row 1 the
 * favourites button and the tours follow from row 2. Files written under the app's files folder
 * before the screen starts decide what it shows: an en_tour.json in a tour folder marks that tour
 * downloaded, a favorites.json shows row 1, and en/destinations/en_eurr_tours.json replaces the
 * bundled tour list. Most tests open the screen through open(), then tap rows and read the next
 * started intent.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.md.tourenapp.data.DestinationBean;
import de.md.tourenapp.helper.CircleImageView;

import org.junit.Test;

/** The destination detail with its cover, colour circle, sorted tours and favourites row. */
public class DestinationDetailTest extends ScanTestBase {

    /** Starts the screen as the destination list does and waits until its list is released. */
    private DestinationDetailActivity open() {
        DestinationDetailActivity a = start(DestinationDetailActivity.class);
        // The list field exists before its content is ready and stays disabled while loading, so
        // the circle colour is checked between the two waits.
        waitFor(() -> a.listView != null);
        assertFalse(a.listView.isEnabled());
        assertEquals("#F2B33D", CircleImageView.farbe);
        waitFor(() -> a.listView.isEnabled());
        return a;
    }

    @Test
    public void showsCoverAndToursByNumberAndOpensTheTappedTour() throws Exception {
        // Only tour 1002 gets a tour file, so only the second tour row shows the downloaded icon.
        write("en/eurr01/1002/en_tour.json", "{}");
        DestinationDetailActivity a = open();
        assertEquals("Discover tours", ((TextView) a.findViewById(R.id.textView)).getText().toString());
        // The heading carries its text but stays invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textView).getVisibility());
        ImageView cover = row(a.listView, 0).findViewById(R.id.imageView25);
        // The shadow of the drawable tells which resource it was created from.
        assertEquals(R.mipmap.eurr_pic, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(a.listView, 1).findViewById(R.id.scanner_listbutton).getVisibility());

        // Four rows are the cover, the favourites row and two tours.
        assertEquals(4, a.listView.getAdapter().getCount());
        View first = row(a.listView, 2);
        View second = row(a.listView, 3);
        assertEquals("1", text(first, R.id.number));
        assertEquals("FROM THE RHINE TO THE MOSELLE", text(first, R.id.textView_countryName));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iconTourDownloaded).getVisibility());
        assertEquals("2", text(second, R.id.number));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iconTourDownloaded).getVisibility());

        // Position 2 is the first tour row, so tour 1001 must be selected before TourSummery
        // starts.
        a.listView.performItemClick(first, 2, 2);
        Intent next = nextStarted();
        assertEquals(TourSummery.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", MyApplication.getSelectedTour().getTourId());
    }

    // With favourites the second row turns into "show favourites" and opens that list
    @Test
    public void favouritesRowOpensTheFavouritesList() throws Exception {
        // An empty favourites array is enough: the file's existence makes row 1 visible.
        write("en/eurr01/favorites.json", "{\"favorites\":[]}");
        DestinationDetailActivity a = open();
        View row = row(a.listView, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.scanner_listbutton).getVisibility());
        assertEquals("Show favourites", text(row, R.id.scanner_listbutton_text));

        a.listView.performItemClick(row, 1, 1);
        Intent next = nextStarted();
        assertEquals(ListBarcodePoiActivity.class.getName(), next.getComponent().getClassName());
        // The flag is passed as the string "true", not as a boolean extra.
        assertEquals("true", next.getStringExtra("favorites_only"));
    }

    // Rule: a downloaded tour list wins over the asset and is sorted numerically by tourNumber,
    // or by the number in externalId where tourNumber is missing.
    @Test
    public void downloadedToursAreSortedByNumber() throws Exception {
        // Written in the order 10, 3, 2 but expected as 2, 3, 10, which is numeric order; a text
        // sort would put "10" before "2". Tour 3 has no tourNumber and is placed by the 3 in
        // eurr_tour_3, while tour 2's tourNumber places it although its externalId holds no
        // number.
        write("en/destinations/en_eurr_tours.json", "{\"tours\":["
                + tour("10", "eurr_tour_10", ",\"tourNumber\":10")
                + "," + tour("3", "eurr_tour_3", "")
                + "," + tour("2", "eurr_tour_x", ",\"tourNumber\":2") + "]}");
        DestinationDetailActivity a = open();
        // Five rows are the two fixed rows plus the three downloaded tours; none of the bundled
        // tours are added.
        assertEquals(5, a.listView.getAdapter().getCount());
        assertEquals("2", text(row(a.listView, 2), R.id.number));
        assertEquals("3", text(row(a.listView, 3), R.id.number));
        assertEquals("10", text(row(a.listView, 4), R.id.number));
        // The title "Tour 10" confirms that row 4 is the entry with id 10.
        assertTrue(text(row(a.listView, 4), R.id.textView_countryName).endsWith("10"));
    }

    // A destination with neither a downloaded nor a bundled tours file shows no tours
    @Test
    public void destinationWithoutToursFileShowsNoTours() {
        MyApplication.setSelectedDestination(new DestinationBean("NORD", "0,0,0", "000000", "nord01", "North Coast", "", "", ""));
        DestinationDetailActivity a = start(DestinationDetailActivity.class);
        // Both conditions are waited for at once, since open() would assert the colour that the
        // EURR destination gives.
        waitFor(() -> a.listView != null && a.listView.isEnabled());
        // Only the cover and favourites rows remain.
        assertEquals(2, a.listView.getAdapter().getCount());
    }

    /**
     * The number argument is spliced in raw after externalId, so pass "" or a text such as
     * ",\"tourNumber\":2".
     */
    private static String tour(String id, String externalId, String number) {
        return "{\"id\":\"" + id + "\",\"externalId\":\"" + externalId + "\"" + number
                + ",\"transportations\":[\"Bicycle\"],\"tourDescriptions\":{\"title\":\"Tour " + id
                + "\",\"description\":\"d\"}}";
    }
}
