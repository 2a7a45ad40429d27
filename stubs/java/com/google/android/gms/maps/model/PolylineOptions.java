// Stand-in for Google Maps' PolylineOptions (play-services-maps). The colour concerns the
// renderer, which is not available here, so it is accepted and not kept.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
