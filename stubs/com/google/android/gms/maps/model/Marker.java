/*
 * Stand-in for Google Play services maps (not served here): a marker the map shows; the map
 * passes in what showing its info window and removing it do.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private final Runnable showInfoWindow;
    private final Runnable remove;

    public Marker(MarkerOptions options, Runnable showInfoWindow, Runnable remove) {
        this.options = options;
        this.showInfoWindow = showInfoWindow;
        this.remove = remove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void showInfoWindow() {
        showInfoWindow.run();
    }

    public void remove() {
        remove.run();
    }
}
