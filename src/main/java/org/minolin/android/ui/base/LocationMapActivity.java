/*
 * Adds location handling to the tile map. On a first launch it creates a LocationResolver and
 * either waits for a first fix or reads the current position. The resolver holds the map only
 * while the activity is started. A flag saved in the instance state stops this set-up from running
 * again after recreation.
 */
package org.minolin.android.ui.base;

import android.location.Location;
import android.os.Bundle;

import org.minolin.android.ui.GeneralCallbacks;
import org.minolin.android.utils.location.LocationResolver;
import org.minolin.android.utils.location.MyLocationClickListener;

@SuppressWarnings("all")
public abstract class LocationMapActivity extends TilesMapActivity implements GeneralCallbacks {

    private LocationResolver locationResolver;
    private MyLocationClickListener myLocationClickListener;
    private boolean isInited;
    public static final String KEY_ALREADY_INIT = "KEY_ALREADY_INIT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because that call can reach setUpMap, which checks isInited.
        isInited = savedInstanceState != null && savedInstanceState.getBoolean(KEY_ALREADY_INIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setUpMap() {
        super.setUpMap();

        if (locationResolver == null && !isInited) {
            locationResolver = new LocationResolver(this, mMap);
            // The change listener and the position lookup run only when no earlier location is
            // known. Without location access, the settings alert is shown instead.
            if (!LocationResolver.hasPreviousLocation()) {
                mMap.setOnMyLocationChangeListener(new MyLocationChangeListener(mMap));
                if (locationResolver.canGetLocation()) {
                    // detect current position
                    locationResolver.setMap(mMap);
                    locationResolver.initLocation();
                } else {
                    locationResolver.showSettingsAlert();
                }
            }
        }
        // The guard makes sure the my-location button gets only one listener.
        if (myLocationClickListener == null) {
            myLocationClickListener = new MyLocationClickListener(mMap);
            mMap.setOnMyLocationButtonClickListener(myLocationClickListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationResolver != null) {
            locationResolver.setMap(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (locationResolver != null) {
            // Hands the map back after onStop dropped it.
            locationResolver.setMap(mMap);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationResolver != null) {
            // Stops GPS use and drops the resolver once the activity is destroyed.
            locationResolver.stopUsingGPS();
            locationResolver = null;
        }
    }

    @Override
    public void onSetupLocation(Location location) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any recreated instance skips the location set-up in setUpMap.
        outState.putBoolean(KEY_ALREADY_INIT, true);
    }
}
