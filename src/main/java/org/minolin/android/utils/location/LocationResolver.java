/*
 * Keeps the map camera and the last known position in step. Position and zoom are stored as
 * strings in shared preferences through SPUtils, and the camera is animated through a static map
 * reference shared by all instances and the static helpers. A new resolver restores the saved zoom
 * and position, or moves to a default point and calls getLocation. Location updates are saved,
 * moved to and reported to a GeneralCallbacks host. Other map code uses the static setupCamera and
 * saveLocation helpers.
 */
package org.minolin.android.utils.location;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.Constants;
import org.minolin.android.R;
import org.minolin.android.WikiApp;
import org.minolin.android.ui.GeneralCallbacks;
import org.minolin.android.utils.SPUtils;

public class LocationResolver extends GPSTracker {

    private static final Logger logger = LoggerFactory.getLogger(LocationResolver.class);
    /**
     * Set only when the constructing context implements GeneralCallbacks; otherwise it stays null
     * and onLocationChanged skips the report.
     */
    private GeneralCallbacks callbacks;
    /**
     * Static, so the camera helpers use the last map set by any resolver.
     */
    private static GoogleMap mMap;
    /**
     * Zoom for the next camera animation, where -1 means keep the map's current zoom; animateTo
     * uses it once and then resets it to -1.
     */
    private static float sInitialZoom;

    public LocationResolver(Context context, GoogleMap map) {
        super(context);
        logger.warn("CREATE resolver");
        // Read before the setupCamera calls below, so the first animation restores the saved zoom,
        // or maximal_zoom if none was saved.
        sInitialZoom = getPreviousZoom();
        if (context instanceof GeneralCallbacks) {
            callbacks = (GeneralCallbacks) context;
            logger.warn("CREATE resolver, callback not null");
        }
        setMap(map);
        LatLng initLocation = getPreviousLocationIfExists();
        if (initLocation == null) {
            logger.warn("CREATE resolver, previous state == null");
            setupCamera(Constants.Point.DEFAULT_LAT, Constants.Point.DEFAULT_LON);
            getLocation();
        } else {
            setupCamera(initLocation);
        }
    }

    /**
     * Passing null first saves the outgoing map's camera target and zoom, so a later resolver can
     * restore the view; a non-null map simply replaces the old one.
     */
    public void setMap(GoogleMap map) {
        logger.warn("set map");
        if (map == null) {
            if (mMap != null) {
                logger.warn("set map, map  not null");
                saveLocation(mMap.getCameraPosition().target, mMap.getCameraPosition().zoom);
            }
        }
        mMap = map;
    }

    @Override
    public void onLocationChanged(Location location) {
        logger.warn("onLocationChanged , location is" + location);
        // super runs first, so the tracker's own handling happens even when the location or the
        // map is missing.
        super.onLocationChanged(location);
        if (location != null && mMap != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            logger.warn("onLocationChanged , save location");
            // Saving with the current zoom lets a later restore keep the zoom level the user had
            // chosen.
            saveLocation(latitude, longitude, mMap.getCameraPosition().zoom);
            logger.warn("onLocationChanged , setup camera");
            setupCamera(latitude, longitude);
            if (callbacks != null) {
                logger.warn("onLocationChanged , callback onSetupLocation");
                callbacks.onSetupLocation(location);
            }
        } else {
            logger.warn("onLocationChanged , location is {}, map is {} ", location, mMap);
        }
    }

    public static void saveLocation(LatLng location, float aZoom) {
        logger.warn("savelocation ");
        saveLocation(location.latitude, location.longitude, aZoom);
    }

    /**
     * Skips saving only when both values are 0, because the condition is false only for latitude
     * == longitude == 0. So (0,0) never overwrites a stored position, while (5,5) or (0,3) is
     * saved.
     */
    public static void saveLocation(double latitude, double longitude, float aZoom) {
        logger.warn("savelocation , lat lon");

        if (latitude != longitude || latitude != 0) {
            SPUtils.get().putString(Constants.KEYS.LAST_LAT, String.valueOf(latitude));
            SPUtils.get().putString(Constants.KEYS.LAST_LON, String.valueOf(longitude));
            SPUtils.get().putString(Constants.KEYS.LAST_ZOOM, String.valueOf(aZoom));
        }
    }

    /**
     * Falls back to the maximal_zoom integer as text when no zoom is stored; Float.valueOf throws
     * NumberFormatException if the stored text is not a number.
     */
    public static float getPreviousZoom() {
        return Float.valueOf(SPUtils.get().getString(Constants.KEYS.LAST_ZOOM,
                "" + WikiApp.getInstance().getResources().getInteger(R.integer.maximal_zoom)));
    }

    @Nullable
    public static LatLng getPreviousLocationIfExists() {
        logger.warn("getPreviouslocation ");
        LatLng latLng;
        String lati = SPUtils.get().getString(Constants.KEYS.LAST_LAT);
        String longi = SPUtils.get().getString(Constants.KEYS.LAST_LON);
        // Both values must be present; one without the other counts as no previous location.
        // Non-numeric text makes parseDouble throw.
        if (!TextUtils.isEmpty(lati) && !TextUtils.isEmpty(longi)) {
            double lat = Double.parseDouble(lati);
            double lon = Double.parseDouble(longi);
            logger.warn("getPreviouslocation, return ok ");
            latLng = new LatLng(lat, lon);
        }else {
            logger.warn("getPreviouslocation, something empty ");
            latLng = null;
        }
        return latLng;
    }

    public static LatLng getDefaultLocation() {
        logger.warn("get DEFAULTLOCATION");

        return new LatLng(Constants.Point.DEFAULT_LAT, Constants.Point.DEFAULT_LON);
    }

    /**
     * Takes the location from the map, else the previous location, else the default one,
     * and in the latter two cases also requests the location provider.
     */
    public void initLocation() {
        logger.warn("INITLOCATION ");

        if (mMap != null) {
            logger.warn("INITLOCATION from map");

            final Location loc = mMap.getMyLocation();
            if (loc != null) {
                logger.warn("INITLOCATION from map with not null");

                saveDetectedLocation(loc);
                setupCamera(loc.getLatitude(), loc.getLongitude());
                return;
            }
        }
        logger.warn("INITLOCATION from previous");

        final LatLng position = getPreviousLocationIfExists();
        if (position != null) {
            logger.warn("INITLOCATION from previous not null");

            setupCamera(position);
        } else {
            logger.warn("INITLOCATION from default");

            setupCamera(getDefaultLocation());
        }

        getLocation();
    }

    /**
     * Forces the next animation to use maximal_zoom instead of the current zoom. A null position
     * changes nothing, not even the pending zoom.
     */
    public static void setupInitialCamera(LatLng position) {
        if (position != null) {
            logger.warn("setupcamera");

            LocationResolver.sInitialZoom = WikiApp.getInstance().getResources()
                    .getInteger(R.integer.maximal_zoom);
            setupCamera(position.latitude, position.longitude);
        }

    }

    public static void setupCamera(LatLng position) {
        logger.warn("setupcamera");
        setupCamera(position.latitude, position.longitude);
    }

    private static void setupCamera(double latitude, double longitude) {
        logger.warn("setupcamera with lat lon");
        logger.info("on location change, lat: {}, lon: {} ", latitude, longitude);
        LatLng latLng = new LatLng(latitude, longitude);
        if (mMap != null) {
            // Animates over 1000 ms with bearing and tilt reset to 0. Without a map nothing moves,
            // and sInitialZoom stays pending for the next animation.
            animateTo(latLng, 0, 0f, 1000);
        }
    }

    private static void animateTo(LatLng position, double bearing, double tilt, int milliseconds) {
        if (mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                    .zoom(sInitialZoom != -1 ? sInitialZoom : mMap.getCameraPosition().zoom      )
                    .target(position).tilt((float) tilt).bearing((float) bearing).build()),
                    milliseconds, null);
            // Reset after first use: a resolver restored at zoom 15 animates once at 15, and later
            // moves keep whatever zoom the map has.
            sInitialZoom = -1;
        }
    }

    public static boolean hasPreviousLocation() {
        logger.warn("has previous state is {} ", getPreviousLocationIfExists() != null);
        return getPreviousLocationIfExists() != null;
    }

}
