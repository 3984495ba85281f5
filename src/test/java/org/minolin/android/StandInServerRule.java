package org.minolin.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;

import org.junit.rules.ExternalResource;
import org.minolin.android.tiles.WMTileCache;
import org.minolin.android.tiles.WMTileManager;
import org.minolin.android.tiles.WMTileTools;
import org.minolin.android.tiles.base.WMInteractiveKey;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Starts the stand-in server on a free loopback port and points the app's HTTP at it as a proxy.
 */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server pick a free port; the stub path is relative to the working
        // directory.
        server = StandInServer.start(0, Paths.get("stubs/server/places.json"));
        // Only the http.* properties are set, so only plain-HTTP requests go through the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the app's threads and the server work.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds, then fails the test.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Runs the tasks posted to the main looper, so callbacks from background loads take
            // effect.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in time");
    }

    /**
     * True when every interactive tile in the map's view, at its zoom, is in the cache or lies
     * under a final tile, which the app does not download again.
     */
    public static boolean visibleTilesCached(GoogleMap map) {
        for (String code : WMTileTools.minolinTileCodes(map.getProjection().getVisibleRegion().latLngBounds,
                (int) map.getCameraPosition().zoom)) {
            if (WMTileCache.getDataFromCache(WMInteractiveKey.keyForTileCode(code).cacheKey()) == null
                    && !WMTileManager.get().interactiveTileUnderFinalTileCode(code.substring(0, code.length() - 1))) {
                return false;
            }
        }
        return true;
    }
}
