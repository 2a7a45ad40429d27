package de.md.tourenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

/** The privacy screen and the imprint. */
public class MenuTest extends AppTestBase {

    /** Whether the analytics stand-in collects (its kept setting). */
    private boolean collecting() {
        return app.getSharedPreferences("firebase_analytics", 0).getBoolean("collection_enabled", true);
    }

    // The privacy text in the app language; the switch stores Firebase_Enabled and turns
    // collection off and on; a start applies the stored choice and keeps it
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

        start(WelcomeActivity.class);
        assertTrue(collecting());
        MyApplication.saveProp(app, MyApplication.FIREBASE_ENABLED, false);
        start(WelcomeActivity.class);
        assertFalse(collecting());
        assertFalse(MyApplication.loadBooleanProp(app, MyApplication.FIREBASE_ENABLED));
    }

    // The imprint's HTML in the app language, in a WebView
    @Test
    public void imprintShowsTheLocalizedHtml() {
        MyApplication.setLanguage(app, "it");
        WebView web = start(Impressum.class).findViewById(R.id.webInfo);
        assertTrue(shadowOf(web).getLastLoadData().data.startsWith("<h2>Note legali</h2>"));
    }
}
