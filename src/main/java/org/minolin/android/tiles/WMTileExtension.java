/*
 * Connects Google Map events to the tile manager and handles taps on interactive tile objects. A
 * tap first removes the previous selection. It then looks up a polygon at the tapped point with a
 * small tap delta, and if that fails, with a larger one. A polygon is drawn only if WMTileTools
 * judges it smaller than 1.2 of the visible region. The drawn marker and polygon are kept in one
 * static holder until the next tap or an explicit removal.
 */
package org.minolin.android.tiles;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.minolin.android.tiles.base.WMInteractiveTileObject;
import org.minolin.android.utils.PolygonDrawer;
import org.minolin.android.utils.location.MarkerHolder;

public class WMTileExtension {

    /**
     * The tap tolerances are passed to polygonForCoordinate, first 22 and then 40 on the second
     * try.
     */
    public static final int kWMTapPointDeltaLevel1 = 22;
    public static final int kWMTapPointDeltaLevel2 = 40;
    /**
     * A candidate whose bounds exceed this part of the visible region is rejected, so a tap does
     * not select a polygon that covers the whole view.
     */
    public static final float kWMPolygonMaxScreenPart = 1.2f;
    private static MarkerHolder markerHolder;

    public static void wmRequestTiles(GoogleMap map) {
        WMTileManager.get().mapViewDidIdle(map);
        WMTileManager.get().updateInteractiveTilesForCurrentCodes();
    }

    public static void wmRequestTilesExtended(GoogleMap map) {
        WMTileManager.get().updateInteractiveTilesForCurrentCodesExtendedZoom(map);
    }

    /**
     * The old selection is cleared before the lookup, so tapping where no polygon is found still
     * deselects. The second, wider lookup runs whenever the first returns null or a polygon that
     * is too large. The method returns true only when a polygon was drawn.
     */
    public static boolean wmTileDidTapAtCoordinate(GoogleMap map, LatLng coordinate) {
        boolean polygonIsFound = false;
        removePreviousMarker();
        // Get screen rect coordinates
        LatLngBounds screen = map.getProjection().getVisibleRegion().latLngBounds;
        // Try to get polygon for coordinate from interactive tiles
        WMInteractiveTileObject firstTryPolygon = WMTileManager.get().polygonForCoordinate(map, coordinate, kWMTapPointDeltaLevel1);

        // Check polygon is available and smaller than the allowed part of the screen
        if (firstTryPolygon != null &&
                WMTileTools.isPolygonSmallerThanPartOfScreen(screen, firstTryPolygon.latLonMBR(), kWMPolygonMaxScreenPart)) {
            markerHolder = PolygonDrawer.draw(map, firstTryPolygon, coordinate);
            polygonIsFound = true;
        } else {
            // Try to get polygon with bigger deltas
            WMInteractiveTileObject secondTryPolygon = WMTileManager.get().polygonForCoordinate(map, coordinate, kWMTapPointDeltaLevel2);
            if (secondTryPolygon != null &&
                    WMTileTools.isPolygonSmallerThanPartOfScreen(screen, secondTryPolygon.latLonMBR(), kWMPolygonMaxScreenPart)) {
                markerHolder = PolygonDrawer.draw(map, secondTryPolygon, coordinate);
                polygonIsFound = true;
            }
        }
        return polygonIsFound;
    }

    /**
     * Removes both the marker and the polygon from the map and clears the holder, so repeated
     * calls are harmless.
     */
    public static void removePreviousMarker() {
        if (markerHolder != null) {
            markerHolder.marker.remove();
            markerHolder.polygon.remove();
            markerHolder = null;
        }
    }

    public static MarkerHolder getMarkerHolder() {
        return markerHolder;
    }
}
