/*
 * Place subtype that keeps its own uid, title, coordinate, language codes, street and building,
 * all set once by the protected constructor. Of these, only uid and title are exposed, and title
 * is exposed by overriding Place's getTitle.
 */
package org.minolin.android.tiles.base;

import com.google.android.gms.maps.model.LatLng;

import org.minolin.android.db.entities.Place;

@SuppressWarnings("all")
public class WMPlace extends Place {

    private String uid;
    private String title;
    private LatLng coordinate;
    private int langCode;
    private WMStreet street;
    private String building;
    private int selectedLangCode;

    protected WMPlace(String uid, String title, LatLng coordinate, int langCode, WMStreet street, String building, int selectedLangCode) {
        this.uid = uid;
        this.title = title;
        this.coordinate = coordinate;
        this.langCode = langCode;
        this.street = street;
        this.building = building;
        this.selectedLangCode = selectedLangCode;
    }

    public String getUid() {
        return uid;
    }


    @Override
    public String getTitle() {
        return title;
    }
}
