/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (Google's map renderer and service
 * can't be had here): a marker placed on a GoogleMap. Written from the app's callers (map.MapsActivity);
 * the getters let the map's view and tests read it.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final LatLng position;
    private final String title;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
