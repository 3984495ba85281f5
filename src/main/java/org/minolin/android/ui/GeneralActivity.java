/*
 * Main map screen that shows progress indicators in response to tile-loading callbacks and drives
 * tile requests from map events. It is registered with WMNotifier only between onStart and onStop.
 */
package org.minolin.android.ui;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.minolin.android.tiles.WMNotifier;
import org.minolin.android.tiles.WMTileExtension;
import org.minolin.android.ui.base.InfosMapActivity;

public class GeneralActivity extends InfosMapActivity {

    @Override
    public void onStartLoadPlaces() {
        setProgressBarIndeterminate(true);
        setProgressBarIndeterminateVisibility(true);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinishLoadDescriptions() {
        setProgressBarIndeterminateVisibility(false);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        boolean success = WMTileExtension.wmTileDidTapAtCoordinate(mMap, latLng);
        if (!success) {
            WMTileExtension.wmRequestTilesExtended(mMap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        WMNotifier.setCallbacks(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress indicators before the callbacks are detached, because this activity
        // gets no finish callback after that.
        onFinishLoadDescriptions();
        WMNotifier.setCallbacks(null);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Every camera move, including pans and zooms, asks for tiles for the new view.
        WMTileExtension.wmRequestTiles(mMap);
    }
}
