/*
 * One-shot listener that moves the initial camera to the first non-null location fix.
 */
package org.minolin.android.ui.base;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.minolin.android.utils.location.LocationResolver;

@SuppressWarnings("all")
public class MyLocationChangeListener implements GoogleMap.OnMyLocationChangeListener {

    private GoogleMap map;

    public MyLocationChangeListener(GoogleMap mMap) {
        this.map = mMap;
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location!=null){
            LocationResolver.setupInitialCamera(new LatLng(location.getLatitude(),location.getLongitude()));
            // Unregisters itself so later fixes no longer move the camera; null fixes leave it
            // waiting.
            map.setOnMyLocationChangeListener(null);
        }
    }
}
