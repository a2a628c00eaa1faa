/*
 * Stand-in for Google Maps' com.google.android.gms.maps.UiSettings (Google's map renderer and service
 * can't be had here). Written from the app's callers (map.MapsActivity). The stand-in map is a list of
 * markers with no gestures or zoom controls, so these settings are accepted and change nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
