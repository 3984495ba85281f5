package org.minolin.android.tiles;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.minolin.android.db.entities.PolyPoint;
import org.minolin.android.tiles.base.WMMinBoundsRect;
import org.minolin.android.utils.location.LocationUtil;

/**
 * Web Mercator tile maths and hit tests for interactive tiles. Tiles are numbered as usual:
 * 2^zoom a side, x from 180 degrees west, y from the north edge; a tile's code is
 * LocationUtil.xyToCode(x, y, zoom, true).
 */
public class WMTileTools {

    /**
     * Latitude where the square Mercator world ends.
     */
    private static final double kMaxMercatorLatitude = 85.0511287798;

    /**
     * Codes of all tiles at the zoom that the region covers, row by row from the north-west
     * tile. A region crossing the 180th meridian (west edge east of the east edge) wraps round.
     */
    public static List<String> minolinTileCodes(LatLngBounds region, int zoom) {
        // The north-west tile takes the north latitude and the west longitude; tile y grows
        // southward, so it gives yMin.
        CGPoint northWest = tileForCoordinate(region.northeast.latitude, region.southwest.longitude, zoom);
        CGPoint southEast = tileForCoordinate(region.southwest.latitude, region.northeast.longitude, zoom);
        int tilesCount = 1 << zoom;
        int xMin = (int) northWest.x;
        int xMax = (int) southEast.x;
        int yMin = (int) northWest.y;
        int yMax = (int) southEast.y;
        List<String> codes = new ArrayList<String>();
        // Rows never wrap: the north edge always maps to a y no greater than the south edge's.
        for (int y = yMin; y <= yMax; y++) {
            // x wraps past the last column to 0, e.g. at zoom 2 with xMin 3 and xMax 1 the columns
            // are 3, 0, 1; with xMin equal to xMax there is one column.
            for (int x = xMin; ; x = (x + 1) % tilesCount) {
                codes.add(LocationUtil.xyToCode(x, y, zoom, true));
                if (x == xMax) {
                    break;
                }
            }
        }
        return codes;
    }

    public static String minolinTileCodeByCoordinate(LatLng coordinate, int zoom) {
        CGPoint tile = tileForCoordinate(coordinate.latitude, coordinate.longitude, zoom);
        return LocationUtil.xyToCode((int) tile.x, (int) tile.y, zoom, true);
    }

    /**
     * True when the mbr's latitude span and longitude span are each at most part times the
     * screen's.
     */
    public static boolean isPolygonSmallerThanPartOfScreen(LatLngBounds screen, LatLngBounds mbr, float part) {
        // With part 0.25, an mbr spanning 1 degree of latitude passes on a screen spanning 4
        // degrees.
        return latitudeSpan(mbr) <= part * latitudeSpan(screen)
                && longitudeSpan(mbr) <= part * longitudeSpan(screen);
    }

    /**
     * The mbr holds degrees x 10^7 (x = longitude, y = latitude); its edges count as inside.
     */
    public static boolean coordinateInMBR(LatLng coordinate, WMMinBoundsRect mbr) {
        // Scaled to the mbr's units, e.g. 37.6 degrees becomes 376000000.
        double x = coordinate.longitude * 1E07;
        double y = coordinate.latitude * 1E07;
        return x >= mbr.min.x && x <= mbr.max.x && y >= mbr.min.y && y <= mbr.max.y;
    }

    /**
     * Even-odd ray casting (x = longitude, y = latitude), so concave outlines work; the closing
     * edge from the last vertex to the first is implied.
     */
    public static boolean coordinateInPolygon(LatLng coordinate, List<PolyPoint> polygon) {
        // Fewer than three vertices enclose no area.
        if (polygon == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        double x = coordinate.longitude;
        double y = coordinate.latitude;
        // j trails i by one and starts at the last vertex, so the first pass tests the closing
        // edge.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            // The first half of the test excludes horizontal edges, so the division below never
            // has a zero denominator.
            PolyPoint a = polygon.get(i);
            PolyPoint b = polygon.get(j);
            // Counts the edges that a ray from the point towards +x crosses.
            if ((a.getY() > y) != (b.getY() > y)
                    && x < (b.getX() - a.getX()) * (y - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Tile x and y (whole numbers, clamped into the zoom's range) holding the coordinate.
     */
    private static CGPoint tileForCoordinate(double latitude, double longitude, int zoom) {
        int tilesCount = 1 << zoom;
        // Clamped to the Mercator limit, where the y formula gives 0 or tilesCount; at the poles
        // tan and 1/cos grow without bound.
        double lat = Math.max(-kMaxMercatorLatitude, Math.min(kMaxMercatorLatitude, latitude));
        double latRad = CommonDegRad.degToRad(lat);
        // Example at zoom 1: longitude 0 gives x = 1.0 and latitude 0 gives y = 1.0, the
        // south-east tile.
        double x = (longitude + 180.) / 360. * tilesCount;
        double y = (1. - Math.log(Math.tan(latRad) + 1. / Math.cos(latRad)) / Math.PI) / 2. * tilesCount;
        return new CGPoint(clampTile(x, tilesCount), clampTile(y, tilesCount));
    }

    private static int clampTile(double value, int tilesCount) {
        // Longitude 180 gives x exactly tilesCount, so the top clamp keeps it in the last column;
        // values below zero become 0.
        return (int) Math.max(0, Math.min(tilesCount - 1, Math.floor(value)));
    }

    private static double latitudeSpan(LatLngBounds bounds) {
        // Latitudes never wrap, so a plain difference is enough.
        return bounds.northeast.latitude - bounds.southwest.latitude;
    }

    /**
     * Bounds crossing the 180th meridian have their east edge west of the west edge.
     */
    private static double longitudeSpan(LatLngBounds bounds) {
        double span = bounds.northeast.longitude - bounds.southwest.longitude;
        // E.g. west 170 and east -170 give -340, corrected to 20.
        return span < 0 ? span + 360. : span;
    }
}
