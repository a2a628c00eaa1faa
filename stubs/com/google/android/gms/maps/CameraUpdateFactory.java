/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (Google's map renderer and
 * service can't be had here). Written from the app's callers (map.MapsActivity).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(camera -> new CameraPosition(camera.target, camera.zoom + 1));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(camera -> new CameraPosition(latLng, zoom));
    }
}
