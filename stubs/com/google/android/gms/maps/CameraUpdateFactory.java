/*
 * Stand-in for Google Play services maps (not served here): makes camera moves.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(1, null);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(-1, null);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(0, position);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(0, new CameraPosition(latLng, zoom, 0, 0));
    }
}
