/*
 * Stand-in for Google Play services maps (not served here): a polygon the map shows.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final PolygonOptions options;
    private final Runnable remove;

    public Polygon(PolygonOptions options, Runnable remove) {
        this.options = options;
        this.remove = remove;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public float getStrokeWidth() {
        return options.strokeWidth;
    }

    public void remove() {
        remove.run();
    }
}
