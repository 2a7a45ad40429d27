package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J7 drawer menus, J10 privacy screen, J11 imprint. */
public class MenuTest extends AppTestBase {

    @Before
    public void answerTheUpdateCheckWithinTheStart() {
        // the list's update check ends before start() returns, so nothing leaks into later tests
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Taps the drawer row at the flat position (groups, and children of expanded groups). */
    private Intent tap(ExpandableListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return nextStarted();
    }

    /** Whether the analytics stand-in collects (its kept setting). */
    private boolean collecting() {
        return app.getSharedPreferences("firebase_analytics", 0).getBoolean("collection_enabled", true);
    }

    // J7: privacy, support mail, store page, imprint; a language child restarts the list in it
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

    // J7: the other screens' drawers add all destinations and the downloaded ones (tab 2)
    @Test
    public void detailDrawerOpensAllAndDownloadedDestinations() {
        MyApplication.setSelectedDestination(MyApplication.getDestinationBeanByBandName(app, "EURR"));
        DestinationDetailActivity detail = start(DestinationDetailActivity.class);
        // the list is enabled 2 s after each of the screen's two builds; let both timers end
        waitFor(() -> detail.listView != null && detail.listView.isEnabled());
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
        ExpandableListView menu = detail.findViewById(R.id.navList);
        Intent downloaded = tap(menu, 1);
        assertEquals(1, start(DestinationListActivity.class, downloaded).viewPager.getCurrentItem());
        Intent all = tap(menu, 0);
        assertEquals(DestinationListActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("startDownloaded"));
    }

    // J10: the privacy text in the app language; the switch stores Firebase_Enabled and turns
    // collection off and on; the start applies the stored choice
    @Test
    public void privacySwitchStoresTheChoiceAndTheStartAppliesIt() {
        MyApplication.setLanguage(app, "de");
        Datenschutz privacy = start(Datenschutz.class);
        String text = ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString();
        assertTrue(text, text.startsWith("Datenschutz"));
        Switch toggle = privacy.findViewById(R.id.switchMatomo);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        assertFalse(MyApplication.loadBooleanProp(app, MyApplication.FIREBASE_ENABLED));
        assertFalse(collecting());
        toggle.performClick();
        assertTrue(MyApplication.loadBooleanProp(app, MyApplication.FIREBASE_ENABLED));
        assertTrue(collecting());

        MyApplication.saveProp(app, MyApplication.FIREBASE_ENABLED, false);
        start(WelcomeActivity.class);
        assertFalse(collecting());
    }

    // J11: the imprint's HTML in the app language, in a WebView
    @Test
    public void imprintShowsTheLocalizedHtml() {
        MyApplication.setLanguage(app, "it");
        WebView web = start(Impressum.class).findViewById(R.id.webInfo);
        assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<h2>Note legali</h2>"));
    }
}
