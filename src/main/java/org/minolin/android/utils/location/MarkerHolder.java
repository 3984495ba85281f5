/*
 * Holds the place together with the polygon and marker that PolygonDrawer.draw creates for it.
 */
package org.minolin.android.utils.location;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import org.minolin.android.db.entities.Place;

public class MarkerHolder {
    public Place place;
    public Polygon polygon;
    public Marker marker;
}
