/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions (Google's map renderer and
 * service can't be had here): what GoogleMap.addMarker places. Written from the app's callers
 * (map.MapsActivity).
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
