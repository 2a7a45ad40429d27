// Stand-in for the Branch SDK, a deep-link service whose server resolves the links: a session's
// parameters come from the link that the app hands in, and nothing is tracked or sent.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Branch {

    private static final String TAG = "BranchSDK";
    private static Branch instance;
    private static boolean logging;

    private final Context context;

    private Branch(Context context) {
        this.context = context;
    }

    public static void enableLogging() {
        logging = true;
    }

    public static Branch getAutoInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new Branch(app);
        }
        return instance;
    }

    public static Branch getInstance() {
        return instance;
    }

    /** This stand-in tracks nothing, so there is nothing to turn off. */
    public void disableTracking(boolean disableTracking) {
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        /**
         * Hands the callback "$canonical_url" (the link, "" without one) and "+is_first_session"
         * (true on the install's first session), later on the main thread as the real answer.
         */
        public void init() {
            SharedPreferences prefs = activity.getSharedPreferences("branch", Context.MODE_PRIVATE);
            boolean firstSession = !prefs.getBoolean("session_opened", false);
            prefs.edit().putBoolean("session_opened", true).apply();
            Map<String, Object> params = new HashMap<>();
            params.put("$canonical_url", data == null ? "" : data.toString());
            params.put("+is_first_session", firstSession);
            final JSONObject referringParams = new JSONObject(params);
            if (logging) {
                Log.d(TAG, "session " + referringParams);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onInitFinished(referringParams, null));
        }
    }
}
