/*
 * Keeps up to 16 decoded tiles in a process-wide in-memory LRU map keyed by cache key. A null
 * result from getDataFromCache means the tile is absent, or that null was stored for it.
 */
package org.minolin.android.tiles;

import java.util.LinkedHashMap;
import java.util.Map;

import org.minolin.android.tiles.base.WMBaseTile;

public class WMTileCache {
    /**
     * Past this count the least recently used tile is dropped.
     */
    public static final int kMemoryMaxObjectsCount = 16;

    /* Memory cache */
    private static final Map<String, WMBaseTile> tileCache;

    static {
        // The third argument, true, selects access order, so each get moves a tile to the newest
        // end. After a put that raises the size to 17, removeEldestEntry drops the least recently
        // used tile.
        tileCache = new LinkedHashMap<String, WMBaseTile>(kMemoryMaxObjectsCount, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, WMBaseTile> eldest) {
                return size() > kMemoryMaxObjectsCount;
            }
        };
    }

    public static synchronized void putTileToCache(String cacheKey, WMBaseTile tile) {
        tileCache.put(cacheKey, tile);
    }


    /**
     * This must be synchronized like put, because in access-order mode get also reorders the map.
     */
    public static synchronized WMBaseTile getDataFromCache(String cacheKey) {
        return tileCache.get(cacheKey);
    }

}
