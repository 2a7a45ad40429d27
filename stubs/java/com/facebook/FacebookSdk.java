// Stand-in for the Facebook SDK, whose service needs an app id; the app only shares and reads the
// application context. As in the real SDK, FacebookInitProvider initializes it when Android
// creates the manifest's providers.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("The SDK has not been initialized, see FacebookInitProvider");
        }
        return applicationContext;
    }
}
