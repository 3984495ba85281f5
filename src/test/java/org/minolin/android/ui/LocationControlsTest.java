/*
 * Drives GeneralActivity's camera through simulated GPS fixes, the my-location button, the zoom
 * buttons, a map tap and lifecycle changes, and reads back the camera and the saved preferences.
 * fix feeds a location through Robolectric's ShadowLocationManager after advancing the main looper
 * a minute; pref reads SPUtils values under the package-name prefix; assertCamera compares target
 * and zoom. Each test sets the enabled providers before starting the activity.
 */
package org.minolin.android.ui;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.R;
import org.minolin.android.StandInServerRule;
import org.minolin.android.ui.details.DetailActivity;
import org.minolin.android.utils.SPUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationControlsTest {
    /**
     * Prefix of every preference key the tests read through pref.
     */
    private static final String KEY = "org.minolin.android.";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    /**
     * Shadow of the application's LocationManager, which the activity also gets from the same
     * application, so enabled providers and simulated fixes reach it.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

    @Test
    public void fixMovesAndIsSavedAndNextStartRestoresIt() {
        locations.setProviderEnabled(GPS_PROVIDER, true);
        ActivityController<GeneralActivity> first = Robolectric.buildActivity(GeneralActivity.class).setup();
        GoogleMap map = map(first.get());
        // With nothing saved yet, the camera starts at the default point at zoom 17.
        assertCamera(map, 55.634283, 37.437981, 17);

        first.get().findViewById(R.id.zoom_minus).performClick();
        fix(55.6349, 37.4376);
        // zoom_minus had taken the camera to 16, yet after the fix it is at zoom 17 on the fix.
        assertCamera(map, 55.6349, 37.4376, 17);
        // A fix saves its coordinates twice, as the last camera position and as the user's own
        // position, both as text.
        assertEquals("55.6349", pref("LAST_LAT"));
        assertEquals("37.4376", pref("LAST_LON"));
        assertEquals("55.6349", pref("MY_LAT"));
        assertEquals("37.4376", pref("MY_LON"));

        first.get().findViewById(R.id.zoom_minus).performClick();
        first.pause().stop().destroy();
        // The second zoom_minus takes 17 to 16, saved as "16.0" by the time the activity is
        // destroyed.
        assertEquals("16.0", pref("LAST_ZOOM"));
        fix(55.636, 37.4362);
        // The destroyed activity no longer takes fixes, so MY_LAT keeps its earlier value.
        assertEquals("55.6349", pref("MY_LAT"));

        // A fresh activity starts at the saved position and zoom 16, not at the default.
        assertCamera(map(Robolectric.buildActivity(GeneralActivity.class).setup().get()), 55.6349, 37.4376, 16);
    }

    @Test
    public void afterTheDetailsScreenFixesAndTapsStillMoveAndSaveTheCamera() throws Exception {
        locations.setProviderEnabled(GPS_PROVIDER, true);
        ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class).setup();
        GeneralActivity activity = controller.get();
        GoogleMap map = map(activity);
        View progress = activity.findViewById(R.id.places_load_progress);
        StandInServerRule.idleUntil(() -> StandInServerRule.visibleTilesCached(map) && progress.getVisibility() == View.GONE);
        // Picks place 1003 by its location; clicking the info window's parent then starts
        // DetailActivity.
        activity.onMapClick(new LatLng(55.63433, 37.43817));
        ((View) activity.findViewById(R.id.map).findViewById(R.id.note).getParent()).performClick();
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // back from the details screen
        controller.pause().stop().restart().resume();

        fix(55.6349, 37.4376);
        // After restart and resume the fix still moves the camera, so location updates reach the
        // activity again.
        assertCamera(map, 55.6349, 37.4376, 17);
        assertEquals("55.6349", pref("LAST_LAT"));
        // School No. 7 again: the camera goes to its outline's centre
        activity.onMapClick(new LatLng(55.63433, 37.43817));
        assertEquals(55.634335, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(37.438175, map.getCameraPosition().target.longitude, 1e-6);
        activity.findViewById(R.id.zoom_minus).performClick();
        controller.pause().stop();
        // Pausing and stopping alone saves the zoom, without destroying the activity.
        assertEquals("16.0", pref("LAST_ZOOM"));
    }

    @Test
    public void recreatedMapScreenShowsTheCameraItHad() {
        locations.setProviderEnabled(GPS_PROVIDER, true);
        ActivityController<GeneralActivity> controller = Robolectric.buildActivity(GeneralActivity.class).setup();
        map(controller.get()).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.6349, 37.4376), 15));
        // recreate() gives a new activity, which shows zoom 15, not the default 17.
        assertCamera(map(controller.recreate().get()), 55.6349, 37.4376, 15);
    }

    @Test
    public void withoutProviderAlertsAndMyLocationDoesNothing() {
        locations.setProviderEnabled(GPS_PROVIDER, false);
        locations.setProviderEnabled(NETWORK_PROVIDER, false);
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        GoogleMap map = map(activity);

        myLocationButton(activity).performClick();
        // With no enabled provider the button leaves the camera at the default.
        assertCamera(map, 55.634283, 37.437981, 17);

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the start that the alert's positive button queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void myLocationCyclesZoomsAndZoomButtonsStepByOne() {
        locations.setProviderEnabled(GPS_PROVIDER, true);
        // The fix arrives before the activity starts, and the check below shows it saved no camera
        // position.
        fix(55.636, 37.4362);
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        GoogleMap map = map(activity);
        assertEquals(null, pref("LAST_LAT"));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.6349, 37.4376), 10));

        // Each press recentres on the fix, with zoom going 17, 15, 12 and back to 17.
        for (int zoom : new int[] {17, 15, 12, 17}) {
            myLocationButton(activity).performClick();
            assertCamera(map, 55.636, 37.4362, zoom);
        }
        assertEquals("55.636", pref("LAST_LAT"));
        assertEquals("37.4362", pref("LAST_LON"));

        activity.findViewById(R.id.zoom_plus).performClick();
        // The zoom buttons step one level from the current zoom and keep the target.
        assertCamera(map, 55.636, 37.4362, 18);
        activity.findViewById(R.id.zoom_minus).performClick();
        assertCamera(map, 55.636, 37.4362, 17);
    }

    private void fix(double lat, double lon) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // the app asks for at most one update a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Stamped after the clock advance, so the fix carries the current elapsed time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        // Idling delivers the fix to the activity's listener before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pref(String key) {
        return SPUtils.get().getString(KEY + key);
    }

    private static GoogleMap map(GeneralActivity activity) {
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static View myLocationButton(GeneralActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.map).findViewsWithText(found, "My location",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first view whose content description is "My location"; none found makes get(0)
        // throw.
        return found.get(0);
    }

    private static void assertCamera(GoogleMap map, double lat, double lon, float zoom) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(lat, camera.target.latitude, 1e-9);
        assertEquals(lon, camera.target.longitude, 1e-9);
        // A delta of 0 requires the exact zoom, whereas target coordinates are allowed 1e-9
        // degrees.
        assertEquals(zoom, camera.zoom, 0);
    }
}
