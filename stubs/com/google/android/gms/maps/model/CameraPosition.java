/*
 * Stand-in for Google Maps' com.google.android.gms.maps.model.CameraPosition (Google's map renderer and
 * service can't be had here): where a GoogleMap's camera points, read through GoogleMap.getCameraPosition().
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
