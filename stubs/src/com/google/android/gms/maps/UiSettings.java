// Stand-in for the Google Maps SDK (a renderer that needs Google Play services, not rebuilt here):
// the map's controls and gestures, kept as flags.
package com.google.android.gms.maps;

/**
 * Keeps each control and gesture as a plain flag that starts false here, unlike the Google Maps
 * SDK, which enables the gestures by default.
 */
public class UiSettings {
    private boolean zoomControls, myLocationButton, compass, indoorLevelPicker, mapToolbar;
    private boolean zoomGestures, scrollGestures, tiltGestures, rotateGestures;

    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setZoomControlsEnabled(boolean on) { zoomControls = on; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMyLocationButtonEnabled(boolean on) { myLocationButton = on; }
    public boolean isCompassEnabled() { return compass; }
    public void setCompassEnabled(boolean on) { compass = on; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public void setIndoorLevelPickerEnabled(boolean on) { indoorLevelPicker = on; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setMapToolbarEnabled(boolean on) { mapToolbar = on; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setZoomGesturesEnabled(boolean on) { zoomGestures = on; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setScrollGesturesEnabled(boolean on) { scrollGestures = on; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public void setTiltGesturesEnabled(boolean on) { tiltGestures = on; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }
    public void setRotateGesturesEnabled(boolean on) { rotateGestures = on; }
}
