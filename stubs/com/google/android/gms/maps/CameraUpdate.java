/*
 * Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate (Google's map renderer and service
 * can't be had here): a camera move, made by CameraUpdateFactory and applied by GoogleMap.
 */
package com.google.android.gms.maps;

import java.util.function.UnaryOperator;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final UnaryOperator<CameraPosition> move;

    CameraUpdate(UnaryOperator<CameraPosition> move) {
        this.move = move;
    }
}
