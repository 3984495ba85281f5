/*
 * Supplies the map with 256×256 tiles whose URLs come from UrlGenerator; the map calls getTileUrl
 * once per tile with its x, y and zoom.
 */
package org.minolin.android.utils;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WMTileProvider extends UrlTileProvider {
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;

    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(WMTileProvider.class);

    public WMTileProvider() {
        this(TILE_WIDTH, TILE_HEIGHT);
    }

    private WMTileProvider(int width, int height) {
        super(width, height);
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            return new URL(UrlGenerator.getUrl(x, y, zoom));
        } catch (MalformedURLException e) {
            // A malformed URL is raised as an AssertionError rather than returned as null, which
            // the tile provider contract treats as no tile for that position.
            throw new AssertionError(e);
        }
    }

}
