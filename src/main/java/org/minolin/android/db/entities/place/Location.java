package org.minolin.android.db.entities.place;

import java.io.Serializable;

/**
 * Position and street address of a place, with field names matching the JSON reply keys.
 */
public class Location implements Serializable {

    /**
     * Degrees; as primitives they read 0, not null, when never set.
     */
    private double lat;
    private double lon;
    private String street;
    private String housenumber;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getStreet() {
        return street;
    }

    public String getHousenumber() {
        return housenumber;
    }
}
