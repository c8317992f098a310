// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// what gives a tile overlay its tiles.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
