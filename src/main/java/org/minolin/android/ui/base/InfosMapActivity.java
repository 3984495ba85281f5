/*
 * Adds info-window handling to the map screen. setUpMap installs a custom adapter and this class
 * as click listener, and a click opens the details screen for the place held by WMTileExtension's
 * marker holder.
 */
package org.minolin.android.ui.base;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.minolin.android.tiles.WMTileExtension;
import org.minolin.android.tiles.base.WMPlace;
import org.minolin.android.utils.IntentUtil;
import org.minolin.android.utils.infos.MinolinCustomInfoWindowAdapter;
import org.minolin.android.utils.location.MarkerHolder;

@SuppressWarnings("all")
public abstract class InfosMapActivity extends LocationMapActivity implements GoogleMap.OnInfoWindowClickListener {

    @Override
    protected void setUpMap() {
        // Runs the parent set-up first, which adds the overlay and the other listeners to mMap.
        super.setUpMap();
        mMap.setOnInfoWindowClickListener(this);
        mMap.setInfoWindowAdapter(new MinolinCustomInfoWindowAdapter());
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        MarkerHolder mholder = WMTileExtension.getMarkerHolder();
        // With no holder, or no place in it, the click does nothing.
        if (mholder != null && mholder.place != null) {
            // Minolin places are opened by uid; other places by their id.
            if (mholder.place instanceof WMPlace) {
                WMPlace wmPlace = (WMPlace) mholder.place;
                IntentUtil.startDetailsForId(this, wmPlace.getUid(), wmPlace.getTitle());
            } else {
                IntentUtil.startDetailsForId(this, mholder.place.getId(), mholder.place.getTitle());
            }
        }
    }
}
