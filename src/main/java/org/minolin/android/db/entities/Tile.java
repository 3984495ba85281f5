/*
 * Holds a tile's objects as a replaceable collection, with a toString that prints them for
 * logging.
 */
package org.minolin.android.db.entities;

import java.util.Collection;

public class Tile {

    /**
     * Stays null until setTileObjects is called.
     */
    private Collection<TileObject> tileObjects;

    public Collection<TileObject> getTileObjects() {
        return tileObjects;
    }

    public void setTileObjects(Collection<TileObject> tileObjects) {
        this.tileObjects = tileObjects;
    }

    @Override
    public String toString() {
        return "Tile{" +
                "tileObjects=" + tileObjects +
                '}';
    }
}
