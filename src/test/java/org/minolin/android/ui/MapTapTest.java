package org.minolin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.R;
import org.minolin.android.StandInServerRule;
import org.minolin.android.tiles.WMTileCache;
import org.minolin.android.tiles.WMTileExtension;
import org.minolin.android.tiles.WMTileTools;
import org.minolin.android.tiles.base.WMInteractiveKey;
import org.minolin.android.tiles.base.WMPlace;
import org.minolin.android.ui.details.DetailActivity;
import org.minolin.android.utils.location.LocationResolver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTapTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private GeneralActivity activity;
    private GoogleMap map;

    private void startAndLoadTiles() throws Exception {
        activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        idleUntilTilesLoaded();
    }

    private void idleUntilTilesLoaded() throws Exception {
        View progress = activity.findViewById(R.id.places_load_progress);
        StandInServerRule.idleUntil(() -> StandInServerRule.visibleTilesCached(map) && progress.getVisibility() == View.GONE);
    }

    /** Taps the map's view at the screen point of the place and returns the picked place's uid, or null. */
    private String tap(double lat, double lon) {
        // The coordinate becomes a pixel of the map view, and the tap goes to that pixel.
        Point point = map.getProjection().toScreenLocation(new LatLng(lat, lon));
        View surface = activity.findViewById(R.id.map);
        // A DOWN and an UP at the same point and time make a tap.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // No marker holder means the tap picked nothing.
        return WMTileExtension.getMarkerHolder() == null ? null : ((WMPlace) WMTileExtension.getMarkerHolder().place).getUid();
    }

    private TextView infoWindowNote() {
        return (TextView) activity.findViewById(R.id.map).findViewById(R.id.note);
    }

    @Test
    public void tapOnPlaceShowsItsInfoWindowWhoseClickOpensDetails() throws Exception {
        startAndLoadTiles();

        assertEquals("1003", tap(55.63433, 37.43817));
        assertEquals("School No. 7", WMTileExtension.getMarkerHolder().marker.getTitle());
        TextView note = infoWindowNote();
        assertEquals("School No. 7", note.getText().toString());
        // The camera goes to the outline's centre, and that position is saved.
        LatLng centre = new LatLng(55.634335, 37.438175);
        assertEquals(centre.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(centre.longitude, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(centre.latitude, LocationResolver.getPreviousLocationIfExists().latitude, 1e-6);

        ((View) note.getParent()).performClick();
        // Clicking the info window starts DetailActivity with the place's id and name as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1003", started.getStringExtra("org.minolin.android.EXTRA_PLACE_ID"));
        assertEquals("School No. 7", started.getStringExtra("org.minolin.android.EXTRA_PLACE_NAME"));
    }

    @Test
    public void tapPicksTheSmallestPlaceAndNothingOnEmptyGroundOrOverScreenSize() throws Exception {
        startAndLoadTiles();

        // Park Pavilion (1002) lies inside Sunny Park (1001): the smaller one wins.
        assertEquals("1002", tap(55.6348, 37.4374));
        assertEquals("Park Pavilion", infoWindowNote().getText().toString());
        // The notch of the L-shaped park is in its MBR but outside its outline: at zoom 17 only
        // the points shifted by 40 px reach the park.
        assertEquals("1001", tap(55.6352, 37.43815));

        // Empty ground: no place, the earlier outline and info window are gone, and the tiles
        // one zoom lower are asked for.
        assertNull(tap(55.6339, 37.4372));
        // The note view goes away with the info window, so the lookup returns null.
        assertNull(infoWindowNote());
        String lower = WMTileTools.minolinTileCodeByCoordinate(new LatLng(55.6339, 37.4372), 16);
        // Waits until the zoom-16 tile holding the tapped point is cached.
        StandInServerRule.idleUntil(() -> WMTileCache.getDataFromCache(WMInteractiveKey.keyForTileCode(lower).cacheKey()) != null);

        // At zoom 18 even the shifted points stay in the notch.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.6352, 37.43815), 18));
        assertNull(tap(55.6352, 37.43815));

        // At zoom 19 Sunny Park spans more than 1.2 screens: a tap in its northern arm picks
        // nothing, while the pavilion below it still is picked.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.63505, 37.4374), 19));
        idleUntilTilesLoaded();
        // The pavilion is picked below, so the oversized park, not the tap point, is what yields
        // null here.
        assertNull(tap(55.6352, 37.4374));
        assertEquals("1002", tap(55.6348, 37.4374));
        // Waits for the loads started by the zoom-19 camera and the taps, so loading is done when
        // the test ends.
        idleUntilTilesLoaded();
    }
}
