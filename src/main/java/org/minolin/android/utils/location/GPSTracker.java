package org.minolin.android.utils.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.Constants;
import org.minolin.android.R;
import org.minolin.android.utils.SPUtils;

/**
 * Listens to the device's GPS and network providers and keeps the last detected position in the
 * preferences (MY_LAT / MY_LON, as strings).
 */
public class GPSTracker implements LocationListener {

    private static final Logger logger = LoggerFactory.getLogger(GPSTracker.class);
    /**
     * Updates come at most once a minute and only after a move of 10 metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    /**
     * Metres.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        // Kept for the settings dialog, which needs an activity context.
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks every enabled provider for updates on the main thread and returns the newest last
     * known fix among them, or null when none has one yet.
     */
    public Location getLocation() {
        Location newest = null;
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // The main looper is passed, so onLocationChanged runs on the main thread even
                // when this is called from a thread without a looper.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                // A cached fix that may be old, or null when the provider has none.
                Location last = locationManager.getLastKnownLocation(provider);
                // Compared by fix time, not by provider, so a fresher network fix beats an older
                // GPS one.
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        }
        logger.warn("getLocation, last known is {}", newest);
        // The returned fix is not saved; only onLocationChanged saves positions.
        return newest;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only non-null updates overwrite the saved position.
        if (location != null) {
            saveDetectedLocation(location);
        }
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offers to open the location settings; the context must be an activity to show a dialog.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.gps_alert_title)
                .setMessage(R.string.gps_alert_message)
                .setPositiveButton(R.string.gps_alert_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.gps_alert_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void stopUsingGPS() {
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    public void saveDetectedLocation(Location location) {
        // String.valueOf of a double parses back to the same value in getMyLocationIfExists.
        SPUtils.get().putString(Constants.KEYS.MY_LAT, String.valueOf(location.getLatitude()));
        SPUtils.get().putString(Constants.KEYS.MY_LON, String.valueOf(location.getLongitude()));
    }

    /**
     * The last detected position of the device, or null when none was saved.
     */
    public static LatLng getMyLocationIfExists() {
        String lat = SPUtils.get().getString(Constants.KEYS.MY_LAT);
        String lon = SPUtils.get().getString(Constants.KEYS.MY_LON);
        // If either value is missing, there is no position.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            return null;
        }
        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
    }
}
