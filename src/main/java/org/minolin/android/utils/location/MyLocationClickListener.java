/*
 * Handles the map's my-location button. When the map has a fix, each click animates to it at the
 * next zoom of a repeating max, mid, min cycle and stores the position through LocationResolver.
 * ZoomHolder keeps the cycle position per listener, so a new listener starts again at the maximal
 * zoom.
 */
package org.minolin.android.utils.location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.Iterator;

import org.minolin.android.R;
import org.minolin.android.WikiApp;

public class MyLocationClickListener implements GoogleMap.OnMyLocationButtonClickListener {
    private GoogleMap map;
    private ZoomHolder zoomHolder;

    public MyLocationClickListener(GoogleMap map) {
        this.map = map;
        this.zoomHolder = new ZoomHolder();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        final boolean result;
        // Returning false when there is no map or no fix lets the map run its default button
        // behaviour; returning true consumes the click.
        if (map != null && map.getMyLocation() != null) {
            final LatLng latLng = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomHolder.next()));
            LocationResolver.saveLocation(latLng, map.getCameraPosition().zoom);
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * An endless iterator: hasNext is always true and remove does nothing.
     */
    private class ZoomHolder implements Iterator<Integer> {
        private Integer[] zooms;
        private int position = 0;

        private ZoomHolder() {
            final int maxZoom = WikiApp.getInstance().getResources().getInteger(R.integer.maximal_zoom);
            final int midZoom = WikiApp.getInstance().getResources().getInteger(R.integer.midle_zoom);
            final int minZoom = WikiApp.getInstance().getResources().getInteger(R.integer.minimal_zoom);
            zooms = new Integer[] {maxZoom, midZoom, minZoom};

        }

        @Override
        public boolean hasNext() {
            return true;
        }

        @Override
        public Integer next() {
            // Cycles through the three zooms; position wraps to 0 after the last entry, so the
            // fourth call returns maxZoom again.
            int result = zooms[position];
            position++;
            if (position == zooms.length) {
                position = 0;

            }
            return result;
        }

        @Override
        public void remove() {}

    }

}
