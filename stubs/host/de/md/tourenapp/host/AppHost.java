// Stands in for Android as the app's host for the start command: Android here is Robolectric.
package de.md.tourenapp.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import com.facebook.internal.FacebookInitProvider;

import de.md.tourenapp.helper.PrefManager;
import de.md.tourenapp.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stub servers, launches the manifest's launcher activity as the launcher would (an
 * optional deep link as the launch intent's data), follows the activities that the app starts
 * until it settles, and prints the activity then on top and the texts that it shows, with those
 * of a dialog that it shows. "--returning" starts it as for a user who has been through the
 * onboarding before.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--returning")) System.setProperty("host.returning", "true");
            else System.setProperty("host.link", args[i]);
        }
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServers.start();
        // Android creates the manifest's content providers when the process starts.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "de.md.tourenapp.FacebookInitProvider");
        Application app = RuntimeEnvironment.getApplication();
        // An installed package is signed; the tour screen logs its signature's hash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("00")};
        if (Boolean.getBoolean("host.returning")) new PrefManager(app).setFirstTimeLaunch(false);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getProperty("host.link");
        if (link != null) launch.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        Activity top = run(launch);
        System.out.println("On top: " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** Starts the intent's activity and every one it hands on to, until none follows for 5 s. */
    static Activity run(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        Activity top = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        long quiet = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < quiet) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                cls = Class.forName(next.getComponent().getClassName());
                top = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis() + 5000;
            }
            Thread.sleep(50);
        }
        return top;
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
