/*
 * Base map screen. It checks for Play services, gets the map once from the layout's map fragment
 * and configures it with satellite imagery, a tile overlay from WMTileProvider, custom zoom
 * buttons, and click and camera listeners. Subclasses extend setUpMap, calling super first, and
 * use mMap and progress. The map is handed to PolygonDrawer while the activity is started.
 */
package org.minolin.android.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.minolin.android.R;
import org.minolin.android.utils.DeviceUtil;
import org.minolin.android.utils.PolygonDrawer;
import org.minolin.android.utils.WMTileProvider;

@SuppressWarnings("all")
public abstract class TilesMapActivity extends Activity implements GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener {

    protected GoogleMap mMap; // Might be null if Google Play services APK is not available.
    protected ProgressBar progress;
    private TileOverlay tileOverlay;
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only tablets may rotate; other devices stay in portrait.
        if (!DeviceUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.ac_map);

        progress = (ProgressBar) findViewById(R.id.places_load_progress);

        // Also called from onResume, so set-up is retried once services become available or the
        // map is ready.
        setUpMapIfNeeded();

    }
    @Override
    protected void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getBaseContext());

        // Without Play services an error dialog is shown, unless one still is or the error has
        // none, and the map stays null.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (errorDialog == null || !errorDialog.isShowing()) {
                // Request code passed along with the error dialog.
                int RQS_GooglePlayServices = 10;
                errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);
                if (errorDialog != null) {
                    errorDialog.show();
                }
            }
        } else {
            // Set-up runs at most once per map obtained, because mMap stays set afterwards.
            if (mMap == null) {
                MapFragment container = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
                // getMap can return null; the map then stays null and the next onResume tries
                // again.
                mMap = container.getMap();
                // Check if we were successful in obtaining the map.
                if (mMap != null) {
                    setUpMap();
                }
            }
        }
    }


    protected void setUpMap() {
        mMap.setMyLocationEnabled(true);
        // The built-in compass and zoom controls are turned off; zooming uses the layout's own
        // buttons.
        mMap.getUiSettings().setCompassEnabled(false);
        setupZoomControls();
        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        // Minolin tiles are drawn over the satellite imagery.
        tileOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(new WMTileProvider()));
        // A z-index of 100 draws this overlay above any overlay with a lower z-index.
        tileOverlay.setZIndex(100);
        mMap.setOnMapClickListener(this);
        mMap.setOnCameraChangeListener(this);
    }

    private void setupZoomControls() {
        mMap.getUiSettings().setZoomControlsEnabled(false);

        ImageButton btnPlus = (ImageButton) findViewById(R.id.zoom_plus);
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press animates one zoom level in; the minus button zooms out one level.
                mMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        ImageButton btnMinus = (ImageButton) findViewById(R.id.zoom_minus);
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (tileOverlay!=null){
            // Dropping the cached tiles makes the provider supply them again after the
            // configuration change.
            tileOverlay.clearTileCache();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // PolygonDrawer loses the map while the activity is stopped.
        PolygonDrawer.setMap(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the map cleared in onStop; it is null if the map could not be obtained.
        PolygonDrawer.setMap(mMap);
    }
}
