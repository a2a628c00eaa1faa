package com.veldanor.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Hands the device position to a LocationCallback, over the platform LocationManager: connect()
 * passes on the last known fix, or else listens on the enabled providers until disconnect().
 */
public class LocationProvider implements LocationListener {

    public interface LocationCallback {
        void handleNewLocation(Location location);
    }

    /**
     * Time between updates in milliseconds (10 s).
     */
    private static final long UPDATE_INTERVAL = 10000;

    private final LocationCallback mLocationCallback;
    private final LocationManager mLocationManager;

    public LocationProvider(Context context, LocationCallback callback) {
        mLocationCallback = callback;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        Location location = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location == null) {
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, this);
            }
        } else {
            mLocationCallback.handleNewLocation(location);
        }
    }

    public void disconnect() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocationCallback.handleNewLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
