/*
 * Launch screen that first updates a per-version start counter in stored properties, then asks
 * Firebase Dynamic Links whether the app was opened through a link. A link whose path has at least
 * two segments selects a destination and opens its detail screen directly, logging an analytics
 * event and, on a first launch only, adopting the link's language. Without such a link, or when
 * the lookup fails, init shows the splash layout, runs its animations and starts a timer thread
 * that opens the welcome screen. The layout is only set inside the link callbacks, so nothing is
 * drawn until the lookup answers.
 */
package de.md.tourenapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import de.md.tourenapp.helper.PrefManager;

import java.util.List;

public class Splash extends Activity {

    /**
     * Log tag shared by the deep-link messages and the failure warning below.
     */
    final String TAG = "MD-Touren-SPLASH";
    // Thread variable
    Thread splashTread;


    /**
     * Created in onCreate before the link lookup, because the success callback logs the
     * OpenByDynamicLink event through it.
     */
    FirebaseAnalytics mFirebaseAnalytics;



    /**
     * Asks for a 32-bit RGBA surface for the window once it is attached, before the splash layout
     * is drawn.
     */
    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        MyApplication.getLanguage(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Version that was current when the start counter was last reset; compared below to detect
        // a newly installed app version.
        long lastVersion = MyApplication.loadLongProp(this, "appstart_counter_app_version");

        // hat sich Version der App geändert?
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            long version = pInfo.versionCode;
            // From Android P on, the long version code replaces the int versionCode, so the newer
            // value wins on those devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = pInfo.getLongVersionCode();
            }
                // Only a higher version resets the counter. For example, stored 5 and installed 6
                // saves 6 and sets the counter to 0, and the increment that follows makes this
                // start number 1; with equal versions the counter just keeps growing.
                if (version > lastVersion ) {
                    MyApplication.saveProp(this,"appstart_counter_app_version", version);
                    MyApplication.saveProp(this,"appstart_counter", 0);
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Counter um Appstarts zu zählen
        MyApplication.saveProp(this, "appstart_counter", MyApplication.loadIntProp(this, "appstart_counter") + 1);

           // Both listeners are registered with this activity, so they are tied to its lifecycle;
           // exactly one of them decides between the direct jump and the normal splash.
           FirebaseDynamicLinks.getInstance()
            .getDynamicLink(getIntent())
            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                @Override
                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                    // Get deep link from result (may be null if no link is found)
                    Uri deepLink = null;

                    // The result can be null when the app was started without a link, so deepLink
                    // stays null and the normal splash runs.
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.getLink();
                    }
                    Log.i(TAG, "deepLink received in Splash: "+deepLink);
                    if (deepLink != null ) {
                        String directDestination="";
                        String directLanguage="";
                        List<String> deepLinkPathSegmentList = deepLink.getPathSegments();
                        Log.i(TAG, "deepLink segmenzanzahl im Splash: "+deepLinkPathSegmentList.size());
                        // Needs at least two path segments: the last one is the band name of the
                        // destination, the one before it the language. For example, segments [x,
                        // de, abc] give destination abc and language de; a single segment falls
                        // back to init.
                        if (deepLinkPathSegmentList.size() > 1) {

                            directDestination = deepLinkPathSegmentList.get(deepLinkPathSegmentList.size()-1);
                            directLanguage = deepLinkPathSegmentList.get(deepLinkPathSegmentList.size()-2);
                            Bundle bundle = new Bundle();
                            bundle.putString("Band_id", directDestination);
                            bundle.putString("Lang", directLanguage);
                            mFirebaseAnalytics.logEvent("OpenByDynamicLink", bundle);

                            //prüfe, ob Sprache aus Deeplink gesetzt werden kann, wenn nötig
                            final PrefManager prefManager = new PrefManager(getApplicationContext());
                            // The link's language is only applied on the first launch, so a
                            // language the user already chose is never overwritten by a link; the
                            // flag is cleared afterwards.
                            if (prefManager.isFirstTimeLaunch()) {
                                MyApplication.setLanguage(getApplicationContext(), directLanguage);
                                MyApplication.getLanguage(getApplicationContext());
                                prefManager.setFirstTimeLaunch(false);
                            }

                            Log.i(TAG, "Destination_detail -  directDestination: "+ directDestination + " -  directLanguage: " + directLanguage);

                            // The destination is looked up by its band name and stored as the
                            // app-wide selection that the detail screen reads.
                            MyApplication.setSelectedDestination(MyApplication.getDestinationBeanByBandName(getApplicationContext(), directDestination));

                            startActivity(new Intent(getApplicationContext(), DestinationDetailActivity.class));
                            // Finishing keeps the splash out of the back stack, so back from the
                            // detail screen does not return here.
                            finish();
                        } else {
                            init();
                        }
                    } else {
                        init();
                    }
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.w(TAG, "getDynamicLink:onFailure", e);
                    // A failed lookup is treated like a start without a link.
                    init();

                }
            });

    }

    /**
     * Entered only when there is no usable link, so the splash layout and its timer never appear
     * on the direct-jump path.
     */
    private void init() {
        setContentView(R.layout.splash);
        // Start animations
        StartAnimations();

    }

    /**
     * Fades the container and slides the logo image, then starts the thread that waits and opens
     * the welcome screen.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        // Rewinds the freshly loaded animation, and clearAnimation drops any running one on the
        // view, so it always starts from the beginning.
        anim.reset();
        LinearLayout l = findViewById(R.id.lin_lay);
        l.clearAnimation();
        l.startAnimation(anim);

        anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        anim.reset();
        ImageView iv = findViewById(R.id.splash);
        iv.clearAnimation();
        iv.startAnimation(anim);

        // Thread for displaying the SplashScreen
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Splash screen pause time
                    while (waited < 3500) {
                        sleep(50);
                        waited += 100;
                    }
                    Intent intent = new Intent(Splash.this, WelcomeActivity.class);
                    // Opens the welcome screen without a transition animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    Splash.this.finish();
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    // Runs after both a finished wait and an interrupt; after an interrupt the
                    // welcome screen has not been started, so the splash just closes.
                    Splash.this.finish();
                }
            }
        };
        splashTread.start();
    }

    /**
     * A screen left before the timer ends (for example by back) stops the timer, so it opens no
     * screen after the user has gone.
     */
    @Override
    protected void onDestroy() {
        if (splashTread != null)
            splashTread.interrupt();
        super.onDestroy();
    }

}
