/*
 * Draws a place's outline on a Google map and marks its middle. draw turns the place's polygon
 * points into map coordinates, adds a filled polygon and a titled marker at the center of the
 * points' bounding box, then asks LocationResolver to move the camera there and store that spot.
 * The returned MarkerHolder keeps the place, polygon and marker together for the caller. setMap
 * and getMap keep a static map reference of their own, while draw works only on the map passed to
 * it.
 */
package org.minolin.android.utils;

import android.graphics.Color;
import android.text.Html;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.R;
import org.minolin.android.WikiApp;
import org.minolin.android.db.entities.Place;
import org.minolin.android.db.entities.PolyPoint;
import org.minolin.android.utils.location.LocationResolver;
import org.minolin.android.utils.location.MarkerHolder;

public class PolygonDrawer {

    private static final Logger logger = LoggerFactory.getLogger(PolygonDrawer.class);

    private static GoogleMap map;

    /**
     * Synchronized on the class, so concurrent draws run one at a time.
     */
    public static synchronized MarkerHolder draw(GoogleMap map, Place place,LatLng position) {
        MarkerHolder holder = new MarkerHolder();
        PolygonOptions options = new PolygonOptions();
        final List<LatLng> points = new ArrayList<>();
        for (PolyPoint point : place.getPolygon()) {
            // PolyPoint y is used as latitude and x as longitude.
            final LatLng latLng = new LatLng(point.getY(), point.getX());
            points.add(latLng);
            options.add(latLng);
        }
        holder.place = place;

        holder.polygon = map.addPolygon(options
            .strokeWidth(2.0f).strokeColor(Color.parseColor("#ffa500"))
            .geodesic(false).zIndex(1000).fillColor(WikiApp.getInstance().getResources().getColor(R.color.tile_fill_color)));

        // The title may contain HTML; fromHtml reduces it to plain text for the marker and its
        // info window.
        final String title =  Html.fromHtml(place.getTitle()).toString();
        final LatLng centerPosition = centerPolygon(points);
        holder.marker = map.addMarker(new MarkerOptions()
        .position(centerPosition).title(title).icon(BitmapDescriptorFactory.
            fromResource(R.drawable.marker)).infoWindowAnchor(0f, 0f));
        holder.marker.showInfoWindow();
        // The camera move goes through LocationResolver's own static map. The zoom saved next is
        // read from the map passed here at this moment.
        LocationResolver.setupCamera(centerPosition);
        LocationResolver.saveLocation(centerPosition, map.getCameraPosition().zoom);
        return holder;
    }

    public static GoogleMap getMap() {
        return map;
    }

    public static void setMap(GoogleMap map) {
        PolygonDrawer.map = map;
    }

    /**
     * Returns the center of the smallest latitude/longitude box that holds all points, not the
     * area centroid; a square from (0,0) to (2,2) gives (1,1). An empty list makes build() throw.
     */
    private static LatLng centerPolygon( List<LatLng> polyCoordinates ){
        final LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : polyCoordinates) {
            builder.include(latLng);
        }
        final LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

}
