// Stand-in for Google Maps' TileOverlay (play-services-maps): keeps its map, provider and
// transparency; the renderer that would ask the provider for tiles is not available here, so
// getTileProvider (the stand-in's own) lets a caller ask for them instead.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {

    private final GoogleMap map;
    private final TileProvider tileProvider;
    private float transparency;

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        this.map = map;
        tileProvider = options.getTileProvider();
    }

    public void remove() {
        map.getTileOverlays().remove(this);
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
