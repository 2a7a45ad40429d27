// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): keeps the image a marker icon
// was made from (getResourceId, getBitmap are the stand-in's own), since there is no renderer to
// hand it to.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** 0 for an icon made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** null for an icon made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
