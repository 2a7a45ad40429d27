// Stand-in for Google Maps' TileOverlay (play-services-maps): keeps its provider and transparency;
// the renderer that would ask the provider for tiles is not available here, so getTileProvider
// (the stand-in's own) lets a caller ask for them instead.
package com.google.android.gms.maps.model;

public final class TileOverlay {

    private final TileProvider tileProvider;
    private float transparency;

    public TileOverlay(TileOverlayOptions options) {
        tileProvider = options.getTileProvider();
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }
}
