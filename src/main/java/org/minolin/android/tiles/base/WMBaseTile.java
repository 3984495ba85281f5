package org.minolin.android.tiles.base;

import java.util.List;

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


    /**
     * Fixed model version number for tile data.
     */
    public int modelVersion() {
        return 2;
    }

    public List<WMInteractiveTileObject> getObjects() {
        return objects;
    }
}
