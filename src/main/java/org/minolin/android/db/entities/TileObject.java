/*
 * Describes one object in a tile: its uid, a square string and its minimum bounding rectangle. All
 * three can be reassigned through setters.
 */
package org.minolin.android.db.entities;

import org.minolin.android.tiles.base.WMMinBoundsRect;

public class TileObject {

    private String uid;
    private String square;
    private WMMinBoundsRect mbr;


    public String getUid() {
        return uid;
    }

    public String getSquare() {
        return square;
    }

    public void setSquare(String square) {
        this.square = square;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public WMMinBoundsRect getMbr() {
        return mbr;
    }

    public void setMbr(WMMinBoundsRect mbr) {
        this.mbr = mbr;
    }

    @Override
    public String toString() {
        return "TileObject{" +
                "uid='" + uid + '\'' +
                ", square='" + square + '\'' +
                ", mbr=" + mbr +
                '}';
    }
}
