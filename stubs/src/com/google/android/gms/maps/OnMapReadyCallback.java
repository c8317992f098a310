// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// called back with the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
