// Stand-in for Google Maps' MapsInitializer (play-services-maps): the map renderer is not
// available here, so there is nothing to initialize.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public enum Renderer { LEGACY, LATEST }

    public static synchronized int initialize(Context context) {
        return 0; // ConnectionResult.SUCCESS
    }
}
