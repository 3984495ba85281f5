/*
 * Holds one parsed tile: the code taken from its key, a final-tile flag and the object list as
 * passed in. modelVersion reports the shared constant rather than a per-tile value.
 */
package org.minolin.android.tiles.base;

import java.util.List;

import org.minolin.android.Constants;

@SuppressWarnings("all")
public class WMBaseTile {

    private String code;
    private boolean finalTile;

    private List<WMInteractiveTileObject> objects;


    public WMBaseTile(WMBaseKey key, boolean finalTile, List<WMInteractiveTileObject> objects) {
        this.code = key.getCode();
        this.finalTile = finalTile;
        this.objects = objects;
    }


    public int modelVersion() {
        return Constants.kWMObjectsModelVersion;
    }

    public List<WMInteractiveTileObject> getObjects() {
        return objects;
    }
}
