/*
 * Map object read from a tile: a place with a uid and title, plus an area value, a bounding
 * rectangle in scaled integer degrees and an encoded polygon. latLonMBR turns the rectangle into
 * map bounds, and decodedPolygon decodes the polygon on first use.
 */
package org.minolin.android.tiles.base;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.minolin.android.db.entities.PolyPoint;
import org.minolin.android.utils.Parser;

@SuppressWarnings("all")
public class WMInteractiveTileObject extends WMPlace {

    private WMMinBoundsRect mbr;
    private int square;
    private String binaryPolygon;

    protected WMInteractiveTileObject(String uid, String title, LatLng coordinate, int langCode, WMStreet street, String building, int selectedLangCode) {
        super(uid, title, coordinate, langCode, street, building, selectedLangCode);
    }

    public static WMInteractiveTileObject tileObjectWithObjectUid(String objectId, int square, WMMinBoundsRect mbr, String binaryPolygon, String title, int langCode) {
        // A null or empty id yields null instead of an object, so callers must check the result.
        return (TextUtils.isEmpty(objectId)) ? null : initWithObjectUid(objectId, square, mbr, binaryPolygon, title, langCode);
    }

    public static WMInteractiveTileObject initWithObjectUid(String uid, int square, WMMinBoundsRect mbr, String binaryPolygon, String title, int langCode) {
        // Only uid, title and language code are known here; coordinate, street and building stay
        // null, and the selected language code is 0.
        WMInteractiveTileObject self = new WMInteractiveTileObject(uid, title, null, langCode, null, null, 0);
        self.square = square;
        self.mbr = mbr;
        self.binaryPolygon = binaryPolygon;
        return self;
    }

    // mbr coordinates are stored multiplied by 10^7
    public LatLngBounds latLonMBR() {
        // y is latitude and x longitude, and min gives the southwest corner; for example, min.y
        // 557500000 becomes 55.75.
        return new LatLngBounds(new LatLng(mbr.min.y / 1E07, mbr.min.x / 1E07),
                new LatLng(mbr.max.y / 1E07, mbr.max.x / 1E07));
    }

    public WMMinBoundsRect getMbr() {
        return mbr;
    }

    public int getSquare() {
        return square;
    }

    public List<PolyPoint> decodedPolygon() {
        // The polygon is decoded once and stored with setPolygon, so later calls return it without
        // decoding again.
        if (getPolygon() == null) {
            List<PolyPoint> polygon = new ArrayList<PolyPoint>(Parser.newDecodedBinaryPolygon(binaryPolygon));
            setPolygon(polygon);
        }
        return getPolygon();
    }
}
