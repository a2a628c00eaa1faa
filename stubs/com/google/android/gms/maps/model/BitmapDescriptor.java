/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor (Google's map renderer and
 * service can't be had here): names the image of a marker, here a drawable resource id. Written from the
 * app's callers (map.MapsActivity).
 */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
