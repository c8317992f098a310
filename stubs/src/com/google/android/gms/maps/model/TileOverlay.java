// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// a tile layer on the map, with its transparency and visibility.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<Object> mapOverlays;
    private final TileProvider tileProvider;
    private float transparency;
    private boolean visible = true;

    public TileOverlay(List<Object> mapOverlays, TileProvider tileProvider) {
        this.mapOverlays = mapOverlays;
        this.tileProvider = tileProvider;
    }

    public TileProvider getTileProvider() { return tileProvider; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float value) { transparency = value; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean value) { visible = value; }

    /** Takes the layer off the map. */
    public void remove() {
        mapOverlays.remove(this);
    }
}
