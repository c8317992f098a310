// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// how an image laid over the ground is built.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    private BitmapDescriptor image;

    public GroundOverlayOptions image(BitmapDescriptor value) {
        image = value;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds value) {
        return this;
    }

    public BitmapDescriptor getImage() {
        return image;
    }
}
