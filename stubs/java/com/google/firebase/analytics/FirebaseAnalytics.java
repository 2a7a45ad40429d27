// Stand-in for Firebase Analytics, an outside tracking service: nothing is sent anywhere; while
// collection is on, each call is written to the log. Only the members the app calls.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final String COLLECTION_ENABLED = "collection_enabled";
    private static FirebaseAnalytics instance;

    private final Context context;
    private final SharedPreferences prefs;

    private FirebaseAnalytics(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    /** One instance per application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    /** On until turned off; kept across starts, as the real setting is. */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        prefs.edit().putBoolean(COLLECTION_ENABLED, enabled).apply();
    }

    public void logEvent(String name, Bundle params) {
        log("event " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        log("screen " + screenName);
    }

    public void setUserProperty(String name, String value) {
        log("user property " + name + "=" + value);
    }

    private void log(String message) {
        if (prefs.getBoolean(COLLECTION_ENABLED, true)) {
            Log.d(TAG, message);
        }
    }
}
