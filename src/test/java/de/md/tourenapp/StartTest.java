/*
 * Checks the start sequence: Splash counts launches in stored properties, keyed to the installed
 * version code, and hands on to WelcomeActivity. WelcomeActivity either shows the four-page
 * onboarding or, once the first launch is marked done, goes straight to the destination list. Each
 * test starts from fresh preferences, so the counter and the first-launch flag begin unset unless
 * a test stores them.
 */
package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.md.tourenapp.helper.PrefManager;

import org.junit.Test;

/** The start counts app starts and hands on to onboarding or the destination list; the onboarding. */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchCountsTheStartAndShowsOnboarding() {
        // On fresh preferences there is no stored counter, so this first Splash start records 1.
        start(Splash.class);
        assertEquals(1, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));
        Intent next = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        start(WelcomeActivity.class, next);
        // Starting WelcomeActivity leaves the counter alone; only Splash counts a start.
        assertEquals(1, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));
    }

    @Test
    public void returningUserGoesToTheDestinationList() {
        // Clearing the first-launch flag is what makes WelcomeActivity skip onboarding and hand on
        // at once.
        new PrefManager(app).setFirstTimeLaunch(false);
        start(WelcomeActivity.class);
        assertEquals(DestinationListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // The counter goes on while the version code stays, and starts again at 1 when it grows
    @Test
    public void counterResetsOnlyWhenTheVersionCodeGrows() throws PackageManager.NameNotFoundException {
        // The installed version code, read the same way the counter's version key is compared
        // against below.
        long installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        MyApplication.saveProp(app, MyApplication.APP_START_COUNTER_APP_VERSION, installed);
        // A stored counter of 4 with a matching version becomes 5 after one Splash start.
        MyApplication.saveProp(app, MyApplication.APP_START_COUNTER, 4);
        start(Splash.class);
        nextStarted();
        assertEquals(5, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));

        // Storing a version one below the installed one makes the version look newer, so the
        // counter restarts at 1 and the stored version is raised to the installed one.
        MyApplication.saveProp(app, MyApplication.APP_START_COUNTER_APP_VERSION, installed - 1);
        start(Splash.class);
        nextStarted();
        assertEquals(1, MyApplication.loadIntProp(app, MyApplication.APP_START_COUNTER));
        assertEquals(installed, MyApplication.loadLongProp(app, MyApplication.APP_START_COUNTER_APP_VERSION));
    }

    // Four pages with dots; a language button on the last page stores its language, ends the
    // first launch and opens the destination list
    @Test
    public void lastOnboardingPageStoresTheLanguageAndOpensTheList() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        pager.setCurrentItem(3);
        // Idling the main looper lets the page-change callbacks run, so the dots are recoloured
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 of array_dot_active is the active colour of the fourth page, which the fourth
        // dot must now have.
        int active = app.getResources().getIntArray(R.array.array_dot_active)[3];
        assertEquals(active, ((TextView) dots.getChildAt(3)).getCurrentTextColor());

        welcome.findViewById(R.id.button_italian).performClick();
        assertEquals("it", MyApplication.getLanguage(app));
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
        assertEquals(DestinationListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
