/*
 * Stand-in for Google Play services maps (not served here): a tile overlay the map shows; the map
 * passes in what clearing its cache does.
 */
package com.google.android.gms.maps.model;

public final class TileOverlay {
    private final Runnable clearTileCache;
    private float zIndex;

    public TileOverlay(Runnable clearTileCache) {
        this.clearTileCache = clearTileCache;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void clearTileCache() {
        clearTileCache.run();
    }
}
