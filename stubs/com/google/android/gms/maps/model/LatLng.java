/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (Google's map renderer and service
 * can't be had here): a latitude/longitude pair. Written from the app's callers (map.MapsActivity).
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
