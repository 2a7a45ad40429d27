package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.tabs.TabLayout;

import de.md.tourenapp.data.DestinationBean;
import de.md.tourenapp.download.PackageDownloadActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The destination list: search, downloaded tours, drawer menus, update offer and rating prompts. */
public class DestinationListTest extends AppTestBase {

    @Before
    public void answerTheUpdateCheckWithinTheStart() {
        // The update check's AsyncTask runs at once, so its answer is handled before start()
        // returns and never leaks into a later test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String band(ListView list, int position) {
        return ((DestinationBean) list.getItemAtPosition(position)).getBand();
    }

    /** Taps the drawer row at the flat position (groups, and children of expanded groups). */
    private Intent tap(ExpandableListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return nextStarted();
    }

    // Tab 1 shows the destinations, EURR first and WORI second; a tap selects one and opens it
    @Test
    public void listShowsTheDestinationsAndATapOpensTheDetail() {
        DestinationListActivity list = start(DestinationListActivity.class);
        ListView view = list.findViewById(R.id.listViewMain);
        assertEquals(3, view.getCount());
        assertEquals("EURR", band(view, 0));
        assertEquals("WORI", band(view, 1));
        assertEquals("ALPN", band(view, 2));
        assertEquals("EUROPE CYCLE ROUTE", text(row(view, 0), R.id.textView_countryName));

        view.performItemClick(null, 1, 1);
        assertEquals(DestinationDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Wine Loop", MyApplication.getSelectedDestination().getDestiantion_name());
    }

    // A downloaded destinations file wins over the asset, and its EURR / WORI still lead
    @Test
    public void downloadedDestinationsFileWinsOverTheAsset() throws IOException {
        String entry = "{\"band\":\"%s\",\"rgb_color\":\"0,0,0\",\"html_color\":\"000000\","
                + "\"mpapi_destination_code\":\"%s\",\"destiantion_name\":\"%s\",\"cover_text\":\"\"}";
        write("en/destinations/en_destinations.json", "{\"destinations\":["
                + String.format(entry, "NORD", "nord01", "North Coast") + ","
                + String.format(entry, "WORI", "wori01", "New Wine Loop") + ","
                + String.format(entry, "EURR", "eurr01", "New Cycle Route") + "]}");
        // NORD has a folder but no tours file, downloaded or bundled: it lists no downloaded tours
        new File(app.getFilesDir(), "en/nord01").mkdirs();
        ListView view = start(DestinationListActivity.class).findViewById(R.id.listViewMain);
        assertEquals(3, view.getCount());
        assertEquals("New Cycle Route", ((DestinationBean) view.getItemAtPosition(0)).getDestiantion_name());
        assertEquals("WORI", band(view, 1));
        assertEquals("NORD", band(view, 2));
    }

    // Typing filters tab 1 by name (any case); typing on tab 2 jumps to tab 1 first
    @Test
    public void searchFiltersByNameAndJumpsToTheFirstTab() {
        DestinationListActivity list = start(DestinationListActivity.class);
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.viewPager.getCurrentItem());

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("LOOP", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.viewPager.getCurrentItem());
        ListView view = list.findViewById(R.id.listViewMain);
        assertEquals(1, view.getCount());
        assertEquals("WORI", band(view, 0));

        ((SearchView) list.findViewById(R.id.search_view)).setQuery("", false);
        assertEquals(3, view.getCount());
    }

    // Tab 2 lists the tours whose folder exists, grouped by band, with their size; a tap opens
    // the tour summary; "add tour" opens the destination; delete asks, then removes the files and
    // the row
    @Test
    public void downloadedToursTab() throws IOException {
        write("en/wori01/2001/en_tour.json", "12");
        write("en/eurr01/1001/en_tour.json", "12345");
        write("en/eurr01/1002/en_tour.json", "1234567");
        Intent intent = new Intent(app, DestinationListActivity.class).putExtra("startDownloaded", true);
        DestinationListActivity list = start(DestinationListActivity.class, intent);
        assertEquals(1, list.viewPager.getCurrentItem());
        ListView view = list.findViewById(R.id.listViewMainDownloads);
        assertEquals(3, view.getCount());
        // destinations in file order (ALPN, WORI, EURR), tours in tours-file order (1002, 1001)
        assertEquals("WORI", band(view, 0));
        assertEquals("EURR", band(view, 1));
        assertEquals("EURR", band(view, 2));
        assertEquals("7 B", text(row(view, 1), R.id.tourFileSize));
        assertEquals("1   From the Rhine to the Moselle", text(row(view, 2), R.id.textView_countryName));

        view.performItemClick(null, 2, 2);
        assertEquals(TourSummery.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1001", MyApplication.getSelectedTour().getTourId());

        // "add tour" after a band's last tour opens that destination
        view.getAdapter().getView(0, null, view).findViewById(R.id.layout_addTour).performClick();
        assertEquals(DestinationDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("WORI", MyApplication.getSelectedDestination().getBand());

        view.getAdapter().getView(2, null, view).findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, view.getCount());
        assertEquals("WORI", band(view, 0));
        assertEquals("EURR", band(view, 1));
        File tour = new File(app.getFilesDir(), "en/eurr01/1001");
        waitFor(() -> !tour.exists());
        assertTrue(new File(app.getFilesDir(), "en/eurr01/1002").exists());
    }

    // A tapped tour that its destination's tours file no longer names, or whose file is gone,
    // is no tour: neither the tour tapped before nor a crash
    @Test
    public void downloadedTourThatItsToursFileLacksSelectsNoTour() throws IOException {
        write("en/destinations/en_destinations.json", "{\"destinations\":[{\"band\":\"NORD\",\"rgb_color\":\"0,0,0\","
                + "\"html_color\":\"000000\",\"mpapi_destination_code\":\"nord01\",\"destiantion_name\":\"North Coast\",\"cover_text\":\"\"}]}");
        String tours = "{\"tours\":[{\"id\":\"4001\",\"externalId\":\"n_t_1\",\"transportations\":[],"
                + "\"tourDescriptions\":{\"title\":\"%s\",\"teaser\":\"\",\"description\":\"\",\"tourInfo\":{}}}]}";
        File toursFile = write("en/destinations/en_nord_tours.json", String.format(tours, "Along the coast"));
        write("en/nord01/4001/en_tour.json", "1");
        Intent intent = new Intent(app, DestinationListActivity.class).putExtra("startDownloaded", true);
        ListView view = start(DestinationListActivity.class, intent).findViewById(R.id.listViewMainDownloads);
        view.performItemClick(null, 0, 0);
        assertEquals("4001", MyApplication.getSelectedTour().getTourId());

        write("en/destinations/en_nord_tours.json", String.format(tours, "Along the north coast"));
        view.performItemClick(null, 0, 0);
        assertNull(MyApplication.getSelectedTour());
        assertTrue(toursFile.delete());
        view.performItemClick(null, 0, 0);
        assertNull(MyApplication.getSelectedTour());
    }

    // Privacy, support mail, store page, imprint; a language child restarts the list in it
    @Test
    public void drawerMenus() {
        ExpandableListView menu = start(DestinationListActivity.class).findViewById(R.id.navList);
        assertEquals(Datenschutz.class.getName(), tap(menu, 1).getComponent().getClassName());
        Intent mail = tap(menu, 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        Intent store = tap(menu, 3);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=de.md.tourenapp", store.getDataString());
        assertEquals(Impressum.class.getName(), tap(menu, 4).getComponent().getClassName());

        menu.expandGroup(0);
        Intent restart = tap(menu, 3);
        assertEquals("it", MyApplication.getLanguage(app));
        assertEquals(DestinationListActivity.class.getName(), restart.getComponent().getClassName());
        TabLayout tabs = start(DestinationListActivity.class, restart).findViewById(R.id.tab_layout);
        assertEquals("Tutte le destinazioni", tabs.getTabAt(0).getText().toString());
    }

    // The other screens' drawers add all destinations and the downloaded ones (tab 2)
    @Test
    public void detailDrawerOpensAllAndDownloadedDestinations() {
        MyApplication.setSelectedDestination(MyApplication.getDestinationBeanByBandName(app, "EURR"));
        DestinationDetailActivity detail = start(DestinationDetailActivity.class);
        waitForTheDetailList(detail);
        ExpandableListView menu = detail.findViewById(R.id.navList);
        Intent downloaded = tap(menu, 1);
        assertEquals(1, start(DestinationListActivity.class, downloaded).viewPager.getCurrentItem());
        Intent all = tap(menu, 0);
        assertEquals(DestinationListActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("startDownloaded"));
    }

    // The list sends its packageData version; only an older one gets the offer, and Yes opens
    // PackageDownloadActivity with the server's answer
    @Test
    public void olderDestinationsAreOfferedAndYesOpensTheDownload() throws IOException {
        File current = write("en/destinations/packageData.json", "{\"version\":\"2\"}");
        start(DestinationListActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(current.delete());
        start(DestinationListActivity.class);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.destination_update),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent next = nextStarted();
        assertEquals(PackageDownloadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("customer_order_json").contains("\"downloads\""));
    }

    // On the 5th start: like it → rate (store page), no → feedback (mail), later → counter 0
    @Test
    public void fifthStartAsksWhetherTheUserLikesTheApp() throws IOException {
        write("en/destinations/packageData.json", "{\"version\":\"2\"}");
        MyApplication.saveProp(app, MyApplication.APP_START_COUNTER, 5);
        start(DestinationListActivity.class);
        AlertDialog like = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.doYouLikeApp_Popup_question),
                ((TextView) like.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=de.md.tourenapp", rate.getDataString());

        start(DestinationListActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(5, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));

        start(DestinationListActivity.class);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
