/*
 * Calls ApiManager.getPlaces for two zoom-17 tiles served by the server rule and checks which
 * place ids each reply holds, in order.
 */
package org.minolin.android.api;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.Constants;
import org.minolin.android.StandInServerRule;
import org.minolin.android.db.entities.Place;
import org.minolin.android.db.entities.place.Holder;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void getPlacesReturnsThePlacesLyingInTheTile() throws Exception {
        // zoom 17: the default point's tile 79166/41051 holds the locations of 1001-1004 of places.json,
        // 1005 lies in x 79167, 1006 in y 41050, none in 79166/41052
        assertEquals(Arrays.asList("1001", "1002", "1003", "1004"), placeIds(79166, 41051));
        // The empty tile must still succeed, with an empty but non-null place list, or placeIds
        // would fail on the stream.
        assertEquals(Arrays.asList(), placeIds(79166, 41052));
    }

    private static List<String> placeIds(int x, int y) throws InterruptedException {
        AtomicReference<Holder> reply = new AtomicReference<>();
        // success only stores the Holder and failure rethrows the RetrofitError, so the wait below
        // ends only on a successful reply.
        ApiManager.getInstance().getPlaces(Constants.API_KEY, x, y, 17, "en", 1, new Callback<Holder>() {
            @Override
            public void success(Holder holder, Response response) {
                reply.set(holder);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        StandInServerRule.idleUntil(() -> reply.get() != null);
        // Ids keep the reply's order, which the assertions compare as lists.
        return reply.get().getPlaces().stream().map(Place::getId).collect(Collectors.toList());
    }
}
