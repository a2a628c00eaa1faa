/*
 * Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Google's map renderer and
 * service can't be had here): a support Fragment holding one GoogleMap, whose view lists the titles of the
 * map's markers, one line each, shown again whenever the markers change; tapping a line taps that marker.
 * Written from the app's callers (map.MapsActivity).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this::showMarkers);
    private LinearLayout markerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView view = new ScrollView(inflater.getContext());
        markerList = new LinearLayout(inflater.getContext());
        markerList.setOrientation(LinearLayout.VERTICAL);
        view.addView(markerList);
        showMarkers();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        markerList = null;
    }

    public GoogleMap getMap() {
        return map;
    }

    private void showMarkers() {
        if (markerList == null) {
            return;
        }
        markerList.removeAllViews();
        for (final Marker marker : map.getMarkers()) {
            TextView line = new TextView(markerList.getContext());
            line.setText(marker.getTitle());
            line.setOnClickListener(v -> map.clickMarker(marker));
            markerList.addView(line);
        }
    }
}
