package org.minolin.android.db.entities;

import java.io.Serializable;

/**
 * One polygon vertex in degrees: x is the longitude, y the latitude (JSON keys x and y).
 */
public class PolyPoint implements Serializable {

    private double x;
    private double y;

    /**
     * Degrees, longitude first: new PolyPoint(lon, lat).
     */
    public PolyPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
