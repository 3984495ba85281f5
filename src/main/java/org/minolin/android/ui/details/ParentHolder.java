package org.minolin.android.ui.details;

import java.io.Serializable;

/**
 * The place a child place was opened from, passed in the details Intent; its address is shown
 * for the child.
 */
public class ParentHolder implements Serializable {

    public String id;
    public String title;
    public String address;

    /**
     * Serializable with public fields, so the whole holder travels in the Intent extras.
     */
    public ParentHolder(String id, String title, String address) {
        this.id = id;
        this.title = title;
        this.address = address;
    }
}
