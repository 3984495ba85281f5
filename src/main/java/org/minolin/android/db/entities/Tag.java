package org.minolin.android.db.entities;

import java.io.Serializable;

/**
 * One tag of a place; only its title is shown.
 */
public class Tag implements Serializable {

    /**
     * No constructor or setter sets it; only deserialization fills it.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
