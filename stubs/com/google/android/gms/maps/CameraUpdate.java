/*
 * Stand-in for Google Play services maps (not served here): a camera move, either to a new
 * position or by a zoom step.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    private final float zoomBy;
    private final CameraPosition position;

    CameraUpdate(float zoomBy, CameraPosition position) {
        this.zoomBy = zoomBy;
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(current.target, current.zoom + zoomBy, current.tilt, current.bearing);
    }
}
