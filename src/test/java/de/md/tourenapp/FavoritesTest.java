package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import de.md.tourenapp.data.BarcodePoiBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The favourites list, and how favourites are added to and removed from their file. */
public class FavoritesTest extends ScanTestBase {

    private File file() {
        return new File(app.getFilesDir(), "en/eurr01/favorites.json");
    }

    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        for (BarcodePoiBean poi : Favorites.getAllFavorites(app)) ids.add(poi.getId());
        return ids;
    }

    // The favourites list shows the stored POIs; once the last one is gone it removes the file
    // and leaves
    @Test
    public void favouritesListEndsWhenTheLastFavouriteIsRemoved() {
        ListBarcodePoiActivity scan = scanList();
        bookmark(scan, 0);
        bookmark(scan, 1);
        MyApplication.setBarcodePoiList(null);
        Intent intent = new Intent(app, ListBarcodePoiActivity.class).putExtra("favorites_only", "true");
        ActivityController<ListBarcodePoiActivity> c = Robolectric.buildActivity(ListBarcodePoiActivity.class, intent).setup();
        ListView list = c.get().findViewById(R.id.listPoi);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bridge Inn", text(row(list, 1), R.id.titel));
        assertEquals(R.drawable.bookmarked_icon_list, icon(row(list, 1), R.id.chevron));

        bookmark(c.get(), 0);
        assertEquals(List.of(102), storedIds());
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(PoiBarcodeActivity.class.getName(), nextStarted().getComponent().getClassName());
        c.pause().stop();
        PoiBarcodeActivity detail = start(PoiBarcodeActivity.class);
        shadowOf(detail).clickMenuItem(R.id.poi_header_favoriten);
        assertFalse(file().exists());

        c.restart().start().resume();
        assertTrue(c.get().isFinishing());
        assertFalse(file().exists());
    }

    // Rule: the first favourite creates the file, later ones are appended; removing rewrites the
    // file and removing the last one deletes it
    @Test
    public void favouritesAreAddedAndRemovedInTheirFile() {
        ListBarcodePoiActivity a = scanList();
        bookmark(a, 0);
        assertEquals(List.of(101), storedIds());
        bookmark(a, 1);
        assertEquals(List.of(101, 102), storedIds());
        bookmark(a, 0);
        assertEquals(List.of(102), storedIds());
        assertEquals(R.drawable.bookmark_icon_list, icon(row(a.findViewById(R.id.listPoi), 0), R.id.chevron));
        bookmark(a, 1);
        assertFalse(file().exists());
    }

    // A scan with no POIs leaves the list screen and keeps the stored favourites
    @Test
    public void emptyScanListKeepsTheFavourites() throws Exception {
        write("en/eurr01/favorites.json", "{\"favorites\":[]}");
        MyApplication.setBarcodePoiList(new ArrayList<>());
        assertTrue(start(ListBarcodePoiActivity.class).isFinishing());
        assertTrue(file().exists());
    }
}
