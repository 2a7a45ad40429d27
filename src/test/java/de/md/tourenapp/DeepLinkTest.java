package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import de.md.tourenapp.helper.PrefManager;

import org.junit.Test;

/** A link ending in <lang>/<band> selects language and destination and opens its detail. */
public class DeepLinkTest extends AppTestBase {

    private Intent link(Class<?> cls, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, cls);
    }

    // On first launch Splash takes the link's language, ends the first launch and opens the
    // destination's detail
    @Test
    public void splashFollowsTheLinkOnFirstLaunch() {
        MyApplication.setLanguage(app, "de");
        start(Splash.class, link(Splash.class, "https://touren.example.org/tour/en/wori"));
        assertEquals(DestinationDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("en", MyApplication.getLanguage(app));
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
        assertEquals("WORI", MyApplication.getSelectedDestination().getBand());
        assertEquals("Wine Loop", MyApplication.getSelectedDestination().getDestiantion_name());
    }

    // Later launches keep the language the user chose; the destination is still opened
    @Test
    public void splashKeepsTheChosenLanguageAfterTheFirstLaunch() {
        MyApplication.setLanguage(app, "de");
        new PrefManager(app).setFirstTimeLaunch(false);
        start(Splash.class, link(Splash.class, "https://touren.example.org/en/eurr"));
        assertEquals(DestinationDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("de", MyApplication.getLanguage(app));
        assertEquals("Europa-Radweg", MyApplication.getSelectedDestination().getDestiantion_name());
    }

    // A link with fewer than two path segments falls back to the normal splash
    @Test
    public void shortLinkShowsTheNormalSplash() {
        Splash splash = start(Splash.class, link(Splash.class, "https://touren.example.org/wori"));
        assertNotNull(splash.findViewById(R.id.splash));
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(MyApplication.getSelectedDestination());
    }

    // DestinationDetailActivity opened by a link (Branch and Dynamic Links) shows that
    // destination in the link's language
    @Test
    public void detailOpenedByALinkShowsItsDestination() {
        MyApplication.setLanguage(app, "de");
        DestinationDetailActivity detail = start(DestinationDetailActivity.class,
                link(DestinationDetailActivity.class, "https://touren.example.org/x/it/eurr"));
        assertEquals("it", MyApplication.getLanguage(app));
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
        assertEquals("Ciclovia Europa", MyApplication.getSelectedDestination().getDestiantion_name());
        waitForTheDetailList(detail);
    }
}
