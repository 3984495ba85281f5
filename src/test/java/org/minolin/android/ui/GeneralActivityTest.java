/*
 * Starts GeneralActivity with the server rule, waits until the visible tiles are cached and the
 * progress view is gone, then checks the satellite map type and that both zoom buttons have click
 * listeners.
 */
package org.minolin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.R;
import org.minolin.android.StandInServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void startSetsUpTheSatelliteMapWithItsControls() throws Exception {
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        View progress = activity.findViewById(R.id.places_load_progress);
        // The checks run only after the initial tile load has settled, on the activity as it
        // stands then.
        StandInServerRule.idleUntil(() -> StandInServerRule.visibleTilesCached(map) && progress.getVisibility() == View.GONE);

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertTrue(activity.findViewById(R.id.zoom_plus).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.zoom_minus).hasOnClickListeners());
    }
}
