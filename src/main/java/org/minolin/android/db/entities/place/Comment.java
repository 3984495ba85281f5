/*
 * Holds one user comment on a place as parsed from JSON. Field names match the JSON keys, and the
 * fields are read-only apart from parsing.
 */
package org.minolin.android.db.entities.place;

import java.io.Serializable;

public class Comment implements Serializable {

    /**
     * The date is stored as a long exactly as received, and this class does not convert it.
     */
    private long date;
    private int num;
    private String place_id;
    private int lang_id;
    private int user_id;
    private int user_ip;
    private String user_photo;
    private String name;
    private String message;
    private int good;
    private int bad;

    public long getDate() {
        return date;
    }

    public String getPlace_id() {
        return place_id;
    }

    public int getNum() {
        return num;
    }

    public int getLang_id() {
        return lang_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getUser_ip() {
        return user_ip;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public int getGood() {
        return good;
    }

    public int getBad() {
        return bad;
    }
}
