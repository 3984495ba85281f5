package org.minolin.android.db.entities;

import java.io.Serializable;
import java.util.List;

import org.minolin.android.db.entities.place.Location;

/**
 * One place as the JSON reply gives it (list and details replies); Serializable so the details
 * record that extends it can be passed whole.
 */
public class Place implements Serializable {

    private String id;
    private String title;
    private Location location;
    private List<Tag> tags;
    /**
     * Outline vertices, x = longitude, y = latitude in degrees; tile objects fill it on first
     * decode.
     */
    private List<PolyPoint> polygon;

    public Place() {
    }

    /**
     * Only id and title are set; location, tags and polygon stay null.
     */
    public Place(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * May be null when the reply carries no location.
     */
    public Location getLocation() {
        return location;
    }

    public List<Tag> getTags() {
        return tags;
    }

    /**
     * Null until set; fewer than three vertices never count as a hit in
     * WMTileTools.coordinateInPolygon.
     */
    public List<PolyPoint> getPolygon() {
        return polygon;
    }

    /**
     * The list is kept as given and is not copied.
     */
    public void setPolygon(List<PolyPoint> polygon) {
        this.polygon = polygon;
    }
}
