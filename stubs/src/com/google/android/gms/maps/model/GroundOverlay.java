// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// an image laid over the ground, with its transparency.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private BitmapDescriptor image;
    private float transparency;

    public GroundOverlay(BitmapDescriptor image) {
        this.image = image;
    }

    public BitmapDescriptor getImage() { return image; }
    public void setImage(BitmapDescriptor value) { image = value; }
    public float getTransparency() { return transparency; }
    public void setTransparency(float value) { transparency = value; }
}
