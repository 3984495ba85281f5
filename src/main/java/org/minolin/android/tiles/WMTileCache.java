package org.minolin.android.tiles;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.minolin.android.tiles.base.WMBaseTile;

/**
 * Process-wide memory cache of tiles keyed by cache key.
 */
public class WMTileCache {
    /**
     * The put method never checks this limit, so the map can grow past it.
     */
    public static final int kMemoryMaxObjectsCount = 16;

    /* Memory cache */
    private static final Map<String, WMBaseTile> tileCache;

    static {
        tileCache =  new ConcurrentHashMap<String, WMBaseTile>();
    }

    /**
     * Replaces any tile already stored under the same key.
     */
    public static synchronized void putTileToCache(String cacheKey, WMBaseTile tile) {
        tileCache.put(cacheKey, tile);
    }


    /**
     * Returns null on a miss.
     */
    public static synchronized WMBaseTile getDataFromCache(String cacheKey) {
        return tileCache.get(cacheKey);
    }

}
