// Stand-in for Google Maps' CameraUpdate (play-services-maps): holds the move that
// CameraUpdateFactory describes, GoogleMap applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    final LatLng target;
    /** NaN keeps the current zoom. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    static CameraUpdate of(LatLngBounds bounds) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        // Without a renderer there is no view size: the zoom is the level at which the bounds fill
        // one tile, i.e. the world span divided by 2^zoom.
        double span = Math.max(lngSpan, latSpan * 2);
        float zoom = span > 0 ? (float) (Math.log(360 / span) / Math.log(2)) : Float.NaN;
        return new CameraUpdate(bounds.getCenter(), zoom);
    }
}
