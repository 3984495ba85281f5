/*
 * Holds a place's full details as read from the details endpoint. It extends Place with a
 * description, flags, a parent ID, photos, comments and child places. Fields have no setters, so
 * only reflection-based JSON parsing fills them, and the underscored field names match the JSON
 * keys.
 */
package org.minolin.android.db.entities;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.List;

import org.minolin.android.db.entities.place.Comment;
import org.minolin.android.db.entities.place.Photo;

/**
 * Implements Serializable, and its Photo and Comment element types are Serializable too, so the
 * object can be written out as a whole.
 */
public class PlaceDetails extends Place implements Serializable {

    private String description;
    private int object_type;
    private String wikipedia;
    private boolean is_building;
    private boolean is_region;
    private boolean is_deleted;
    private boolean is_protected;
    private String parent_id;
    private List<Photo> photos;
    private List<Comment> comments;
    /**
     * Child places are keyed by string in Gson's own map type, which keeps them in parse order.
     */
    private LinkedTreeMap<String, Place> children;

    public String getDescription() {
        return description;
    }

    public int getObject_type() {
        return object_type;
    }

    public String getWikipedia() {
        return wikipedia;
    }

    public boolean isIs_building() {
        return is_building;
    }

    public boolean isIs_region() {
        return is_region;
    }

    public boolean isIs_deleted() {
        return is_deleted;
    }

    public boolean isIs_protected() {
        return is_protected;
    }

    public String getParent_id() {
        return parent_id;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public LinkedTreeMap<String, Place> getChildren() {
        return children;
    }
}
