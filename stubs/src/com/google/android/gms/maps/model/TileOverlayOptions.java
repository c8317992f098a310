// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// how a tile overlay is built.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    private TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fadeIn) {
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
