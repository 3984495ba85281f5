/*
 * Stand-in for Google Play services maps (not served here): the map's control switches, kept as set.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean compassEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean zoomControlsEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
