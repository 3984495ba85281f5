/*
 * Holds one place photo's metadata and image URLs as parsed from JSON. It is Serializable so it
 * can be written out as part of PlaceDetails.
 */
package org.minolin.android.db.entities.place;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo implements Serializable {

    private String id;
    private int size;
    private int status;
    private String object_id;
    private String user_id;
    private String user_name;
    private String time_str;
    private String last_user_name;
    @SerializedName("960_url")
    private String url_960;
    @SerializedName("1280_url")
    private String url_1280;
    private String big_url;
    private String thumbnail_url;
    private String thumbnailRetina_url;

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getTime_str() {
        return time_str;
    }

    public String getLast_user_name() {
        return last_user_name;
    }

    public String getUrl_960() {
        return url_960;
    }

    public String getUrl_1280() {
        return url_1280;
    }

    public String getBig_url() {
        return big_url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getThumbnailRetina_url() {
        return thumbnailRetina_url;
    }
}
