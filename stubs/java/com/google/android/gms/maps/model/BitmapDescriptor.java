// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): keeps the image a marker icon
// was made from (getResourceId is the stand-in's own), since there is no renderer to hand it to.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** 0 for an icon made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }
}
