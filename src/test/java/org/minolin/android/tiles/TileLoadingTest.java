/*
 * Exercises interactive tile loading under Robolectric: GeneralActivity is started with the server
 * rule, and the tiles cached for the visible region are compared with stubs/server/places.json.
 * Some tests point http.proxyPort at a local proxy that answers every request with 404 and records
 * the /z1/itiles/ paths asked for, to check which tiles are requested and what is left cached.
 * Others check cache eviction after panning, tile-code arithmetic, point-in-MBR and
 * point-in-polygon tests, and Parser reading tile files written to a key's local path. startMap
 * sets the map and progress fields that idleUntilTilesLoaded reads, so it must run first in each
 * test using them.
 */
package org.minolin.android.tiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.minolin.android.StandInServerRule.idleUntil;
import static org.minolin.android.tiles.WMTileTools.coordinateInMBR;
import static org.minolin.android.tiles.WMTileTools.coordinateInPolygon;
import static org.minolin.android.tiles.WMTileTools.isPolygonSmallerThanPartOfScreen;
import static org.minolin.android.tiles.WMTileTools.minolinTileCodeByCoordinate;
import static org.minolin.android.tiles.WMTileTools.minolinTileCodes;
import static org.minolin.android.utils.location.LocationUtil.xyToCode;

import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.Constants;
import org.minolin.android.R;
import org.minolin.android.StandInServerRule;
import org.minolin.android.db.entities.Place;
import org.minolin.android.db.entities.PolyPoint;
import org.minolin.android.db.entities.place.Holder;
import org.minolin.android.tiles.base.WMInteractiveKey;
import org.minolin.android.tiles.base.WMInteractiveTileObject;
import org.minolin.android.tiles.base.WMMinBoundsRect;
import org.minolin.android.ui.GeneralActivity;
import org.minolin.android.utils.Parser;
import org.minolin.android.utils.WMTileProvider;
import org.minolin.android.utils.location.LocationUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TileLoadingTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();
    private GoogleMap map;
    private View progress;

    private void startMap() throws Exception {
        GeneralActivity activity = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        progress = activity.findViewById(R.id.places_load_progress);
        // Each map test begins from the state where the first camera report's tiles are in the
        // cache and loading has finished.
        idleUntilTilesLoaded();
    }

    private void idleUntilTilesLoaded() throws Exception {
        idleUntil(() -> StandInServerRule.visibleTilesCached(map) && progress.getVisibility() == View.GONE);
    }

    @Test
    public void firstCameraReportCachesTheVisibleTilesWithTheServersObjects() throws Exception {
        startMap();
        // The expected places come from the same JSON file the server rule serves, read relative
        // to the working directory.
        List<Place> places = new Gson().fromJson(new FileReader("stubs/server/places.json"), Holder.class).getPlaces();
        for (String code : minolinTileCodes(map.getProjection().getVisibleRegion().latLngBounds, 17)) {
            Set<String> expected = new HashSet<>(), listed = new HashSet<>();
            for (Place place : places) {
                long[] mbr = mbr(place.getPolygon());
                // a polygon much smaller than a tile meets it where one of its mbr corners lies
                for (int i = 0; i < 4; i++) {
                    // The index trace picks each MBR corner: i 0 gives minLat/minLon, i 1
                    // minLat/maxLon, i 2 maxLat/minLon and i 3 maxLat/maxLon, each scaled back
                    // from degrees x 10^7; the set drops repeats when several corners share a
                    // tile.
                    if (minolinTileCodeByCoordinate(new LatLng(mbr[2 + i / 2] / 1E7, mbr[i % 2] / 1E7), 17).equals(code)) {
                        expected.add(place.getId());
                    }
                }
            }
            // startMap waited for every visible tile, so a missing entry here fails with a
            // NullPointerException.
            for (WMInteractiveTileObject object : WMTileCache.getDataFromCache(code).getObjects()) {
                listed.add(object.getUid());
                // An object whose uid is not in places.json makes get() throw, failing the test.
                Place place = places.stream().filter(p -> p.getId().equals(object.getUid())).findFirst().get();
                assertEquals(place.getTitle(), object.getTitle());
                // Both MBRs are in degrees x 10^7, one from the tile object and one rounded from
                // the JSON polygon.
                assertArrayEquals(mbr(place.getPolygon()), mbr(object));
                assertEquals(text(place.getPolygon()), text(object.decodedPolygon()));
            }
            // The tile code is the assertion message, naming the tile whose place set differs.
            assertEquals(code, expected, listed);
        }
    }

    @Test
    public void tilesTheServerRefusesLeaveNothingCachedAndTheProgressHidden() throws Exception {
        startMap();
        AtomicInteger asked = new AtomicInteger();
        // No permits, so the first tile request blocks in the proxy until release() below.
        Semaphore held = new Semaphore(0);
        // a proxy answering 404 to all; it holds the first tile request until the progress shows
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            // getAndIncrement counts every tile request, and only the one that finds it at 0 waits
            // on the semaphore.
            if (exchange.getRequestURI().getPath().startsWith("/z1/itiles/") && asked.getAndIncrement() == 0) {
                held.acquireUninterruptibly();
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-40, -100), 17));
        // Read right after animateCamera, so the codes describe the view at (-40, -100).
        List<String> codes = minolinTileCodes(map.getProjection().getVisibleRegion().latLngBounds, 17);
        // The held request keeps loading in progress, which lets the test see the progress view
        // shown before any refusal arrives.
        idleUntil(() -> progress.getVisibility() == View.VISIBLE);
        held.release();
        // a camera report queues the view's codes twice (mapViewDidIdle, then the current codes)
        idleUntil(() -> asked.get() == 2 * codes.size() && progress.getVisibility() == View.GONE);
        proxy.stop(0);
        for (String code : codes) {
            // A refused tile leaves no cache entry at all, not an empty tile.
            assertNull(WMTileCache.getDataFromCache(code));
        }
    }

    @Test
    public void zoomingInAsksForNoTileUnderALoadedFinalTile() throws Exception {
        startMap();
        // no other test goes here: the zoom-17 tiles come back final and empty
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, 10), 17));
        idleUntilTilesLoaded();
        LatLngBounds loaded = map.getProjection().getVisibleRegion().latLngBounds;
        // The zoom-17 tiles just loaded, which the later zoom-18 requests are checked against.
        List<String> finalCodes = minolinTileCodes(loaded, 17);
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/z1/itiles/")) {
                // The code is rebuilt by cutting the prefix, every slash and the .xy suffix, so a
                // path /z1/itiles/012/3.xy counts as 0123.
                asked.add(path.substring("/z1/itiles/".length()).replace("/", "").replace(".xy", ""));
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        proxy.start();
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));

        // zoom 18 over the east edge of the loaded tiles: only the tiles east of it are asked for
        double edge = (Math.floor((loaded.northeast.longitude + 180) / 360 * (1 << 17)) + 1) / (1 << 17) * 360 - 180;
        // Centred on that edge at zoom 18, roughly half the view lies over loaded tiles and half
        // east of them.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10, edge), 18));
        List<String> codes = minolinTileCodes(map.getProjection().getVisibleRegion().latLngBounds, 18);
        Set<String> outside = new HashSet<>();
        for (String code : codes) {
            // A zoom-18 code's parent is the code without its last digit; only children of tiles
            // not in finalCodes should be requested.
            if (!finalCodes.contains(code.substring(0, code.length() - 1))) {
                outside.add(code);
            }
        }
        // Guards the setup: the view must straddle the edge, or the test would prove nothing about
        // skipping.
        assertTrue(outside.size() > 0 && outside.size() < codes.size());
        idleUntil(() -> asked.size() >= 2 * outside.size() && progress.getVisibility() == View.GONE);
        // The wait accepts at least the expected count; the pause lets any extra request arrive
        // before the exact checks.
        Thread.sleep(500);
        proxy.stop(0);
        assertEquals(2 * outside.size(), asked.size());
        // Equal sets mean every outside tile was asked for and no tile under a loaded zoom-17 tile
        // was.
        assertEquals(outside, new HashSet<>(asked));
    }

    @Test
    public void panningPastTheCacheSizeDropsTheOldestTilesAndComingBackLoadsThemAgain() throws Exception {
        startMap();
        LatLng home = new LatLng(55.634283, 37.437981);
        // Read before any move, while the camera is still at home.
        List<String> homeCodes = minolinTileCodes(map.getProjection().getVisibleRegion().latLngBounds, 17);
        // each view away from home shows tiles of its own, more than the cache holds in all
        for (int i = 0; i * homeCodes.size() <= WMTileCache.kMemoryMaxObjectsCount; i++) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-10, -10 + 0.01 * i), 17));
            idleUntilTilesLoaded();
        }
        for (String code : homeCodes) {
            // Every home tile has been evicted by the later ones.
            assertNull(WMTileCache.getDataFromCache(code));
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(home, 17));
        idleUntilTilesLoaded();
        // Picking place 1003 at home can only work if the evicted home tiles were loaded again.
        assertEquals("1003", WMTileManager.get().polygonForCoordinate(map, new LatLng(55.63433, 37.43817),
                WMTileExtension.kWMTapPointDeltaLevel1).getUid());
    }

    @Test
    public void tileCodesOfPointsAndRegions() throws Exception {
        assertEquals("0031", xyToCode(3, 2, 3, true));
        // Web Mercator tiles, x from 180 W, y from the north: 79166/41051 at zoom 17 holds the default point
        assertEquals(xyToCode(79166, 41051, 17, true), minolinTileCodeByCoordinate(new LatLng(55.634283, 37.437981), 17));
        assertEquals("01", minolinTileCodeByCoordinate(new LatLng(89.9, 179.9), 1));
        assertEquals(Arrays.asList(xyToCode(79166, 41051, 17, true), xyToCode(79167, 41051, 17, true),
                        xyToCode(79166, 41052, 17, true), xyToCode(79167, 41052, 17, true)),
                minolinTileCodes(new LatLngBounds(new LatLng(55.6335, 37.437), new LatLng(55.635, 37.44)), 17));
        // across the 180th meridian: x 3 then 0, rows y 1 and 2
        assertEquals(Arrays.asList("013", "002", "031", "020"),
                minolinTileCodes(new LatLngBounds(new LatLng(-1, 179.9), new LatLng(1, -179.9)), 2));
        LocationUtil.main(new String[0]);
        // the raster overlay's URL: host from x and y (1 + 2 * 4), language from lang_id
        assertEquals(String.format(Constants.Urls.WIKIMAP_TILES_FORMAT_URL, 9, 5, 6, 3, 0), new WMTileProvider().getTileUrl(5, 6, 3).toString());
    }

    @Test
    public void pointInMbrAndPolygonAndPolygonAgainstScreen() {
        // Sunny Park's L: its notch (north-east) is inside the mbr but outside the polygon
        List<PolyPoint> park = Arrays.asList(new PolyPoint(37.4371, 55.6346), new PolyPoint(37.4385, 55.6346), new PolyPoint(37.4385, 55.635),
                new PolyPoint(37.4378, 55.635), new PolyPoint(37.4378, 55.6354), new PolyPoint(37.4371, 55.6354));
        // The MBR string is minLon, maxLon, minLat, maxLat in degrees x 10^7, matching the park's
        // corners: 37.4371 becomes 374371000.
        WMMinBoundsRect mbr = new WMMinBoundsRect("374371000,374385000,556346000,556354000");
        // PolyPoint takes x as longitude and y as latitude, while LatLng takes latitude first.
        LatLng south = new LatLng(55.6348, 37.4382), west = new LatLng(55.6352, 37.4374), notch = new LatLng(55.6352, 37.4382),
                east = new LatLng(55.6348, 37.439), north = new LatLng(55.636, 37.4374);
        assertTrue(coordinateInMBR(notch, mbr) && coordinateInMBR(west, mbr));
        assertFalse(coordinateInMBR(east, mbr) || coordinateInMBR(north, mbr));
        assertTrue(coordinateInPolygon(south, park) && coordinateInPolygon(west, park));
        assertFalse(coordinateInPolygon(notch, park) || coordinateInPolygon(east, park) || coordinateInPolygon(north, park));

        LatLngBounds screen = new LatLngBounds(new LatLng(55.63, 37.43), new LatLng(55.64, 37.44));
        // The screen spans 0.01 by 0.01 degrees: bounds 0.0111 by 0.0111 are 1.11 screens, under
        // 1.2, while 0.013 in either direction alone (1.3 screens) fails.
        assertTrue(isPolygonSmallerThanPartOfScreen(screen, new LatLngBounds(screen.southwest, new LatLng(55.6411, 37.4411)), 1.2f));
        assertFalse(isPolygonSmallerThanPartOfScreen(screen, new LatLngBounds(screen.southwest, new LatLng(55.643, 37.431)), 1.2f));
        assertFalse(isPolygonSmallerThanPartOfScreen(screen, new LatLngBounds(screen.southwest, new LatLng(55.631, 37.443)), 1.2f));
    }

    @Test
    public void parserReadsFinalAndNonFinalTileFiles() throws Exception {
        // Four big-endian ints read as lon/lat pairs in degrees x 10^7, so -1234567 becomes
        // -0.1234567 and 515000000 becomes 51.5.
        String polygon = Base64.getEncoder().encodeToString(ByteBuffer.allocate(16)
                .putInt(-1234567).putInt(515000000).putInt(1799999999).putInt(-899999999).array());
        String finalCode = "033333333333333333";
        // A first line of 1 marks the tile final; the title keeps its inner pipe, and the row with
        // an empty uid is not kept, leaving one object.
        List<WMInteractiveTileObject> objects = parse(finalCode, "1\n7|120|0,1,0,1|" + polygon + "|2|Bar | Grill\n\n|5|0,1,0,1||1|no uid\n");
        assertTrue(WMTileManager.get().interactiveTileUnderFinalTileCode(finalCode));
        WMInteractiveTileObject object = objects.get(0);
        assertEquals(1, objects.size());
        assertEquals("7 120 Bar | Grill", object.getUid() + " " + object.getSquare() + " " + object.getTitle());
        assertEquals("[-0.1234567 51.5000000, 179.9999999 -89.9999999]", text(object.decodedPolygon()));

        // A first line of 0 gives a non-final tile, and an empty polygon field still yields an
        // object.
        assertEquals(1, parse("0321", "0\n1|9|0,1,0,1||1|a\n").size());
        assertFalse(WMTileManager.get().interactiveTileUnderFinalTileCode("0321"));
        // A row with only four fields makes parsing throw IOException.
        assertThrows(IOException.class, () -> parse("0322", "0\n1|9|0,1,0,1\n"));
    }

    private static List<WMInteractiveTileObject> parse(String code, String text) throws IOException {
        WMInteractiveKey key = WMInteractiveKey.keyForTileCode(code);
        Path file = Paths.get(key.getLocalPath());
        // The parser reads from the key's local path, so the file and its parent directories must
        // exist first.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes());
        try {
            // kept in the cache as the manager keeps each tile it parses
            WMTileCache.putTileToCache(key.cacheKey(), Parser.parseTileObjects(key));
            return WMTileCache.getDataFromCache(key.cacheKey()).getObjects();
        } finally {
            // The file is deleted even on failure; the cache entry stays.
            Files.delete(file);
        }
    }

    private static String text(List<PolyPoint> polygon) {
        // Each point becomes "x y" with seven decimals, for example "-0.1234567 51.5000000".
        return Arrays.toString(polygon.stream().map(p -> String.format("%.7f %.7f", p.getX(), p.getY())).toArray());
    }

    private static long[] mbr(WMInteractiveTileObject object) {
        // Same order as the polygon version below, so the two arrays compare element by element.
        return new long[] {object.getMbr().min.x, object.getMbr().max.x, object.getMbr().min.y, object.getMbr().max.y};
    }

    /** minLon, maxLon, minLat, maxLat in degrees x 10^7. */
    private static long[] mbr(List<PolyPoint> polygon) {
        // Starting at the extremes lets the first point set all four bounds.
        long[] mbr = {Long.MAX_VALUE, Long.MIN_VALUE, Long.MAX_VALUE, Long.MIN_VALUE};
        for (PolyPoint point : polygon) {
            for (int i = 0; i < 4; i++) {
                // Indexes 0 and 1 take x (longitude), 2 and 3 take y (latitude); rounding turns
                // 37.4371 into 374371000.
                long value = Math.round((i < 2 ? point.getX() : point.getY()) * 1E7);
                mbr[i] = i % 2 == 0 ? Math.min(mbr[i], value) : Math.max(mbr[i], value);
            }
        }
        return mbr;
    }
}
