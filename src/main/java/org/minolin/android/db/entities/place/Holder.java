/*
 * Wraps the list of places returned by the places endpoint. The package-private field is filled by
 * JSON parsing.
 */
package org.minolin.android.db.entities.place;

import java.util.List;

import org.minolin.android.db.entities.Place;

public class Holder {
    List<Place> places;

    public List<Place> getPlaces() {
        return places;
    }
}
