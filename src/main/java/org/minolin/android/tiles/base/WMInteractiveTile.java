/*
 * Interactive tile type whose parseTileData hands the key to Parser.parseTileObjects and returns
 * that result. Any parsing failure reaches the caller as an exception.
 */
package org.minolin.android.tiles.base;

import java.util.List;

import org.minolin.android.utils.Parser;

@SuppressWarnings("all")
public class WMInteractiveTile extends WMBaseTile {


    public WMInteractiveTile(WMBaseKey keyTile, boolean finalTile, List<WMInteractiveTileObject> objects) {
        super(keyTile, finalTile, objects);
    }

    public static WMInteractiveTile parseTileData(WMInteractiveKey tileKey) throws Exception {
        return Parser.parseTileObjects(tileKey);
    }
}
