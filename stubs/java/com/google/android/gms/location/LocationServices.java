// Stand-in for Google Play services' LocationServices (play-services-location): the fused
// location provider is a service of Google Play services, which this machine lacks.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
