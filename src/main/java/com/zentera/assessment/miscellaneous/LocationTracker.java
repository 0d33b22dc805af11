/*
 * Wraps the system LocationManager. canGetLocation reports whether either provider is switched on,
 * and getLocation caches a last known fix that the two getters then read. getLocation has to run
 * first; until it does, both getters return 0.
 */
package com.zentera.assessment.miscellaneous;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known fix of the GPS provider, else of the network provider. Latitude and longitude read 0
 * when there is none.
 */
public class LocationTracker {
    private LocationManager locationManager;
    private Location location;

    public LocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void getLocation() {
        // getLastKnownLocation returns null when a provider has no stored fix, which triggers the
        // network fallback. No fresh fix is requested.
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each getter reads the cached fix, so it reflects the last getLocation call rather than the
     * current position.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
