// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// a tile provider that names each tile's URL; nothing here fetches them.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    public UrlTileProvider(int width, int height) {
    }

    /** The URL of tile (x, y) at zoom, or null where there is no tile. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
