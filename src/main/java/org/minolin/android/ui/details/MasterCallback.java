package org.minolin.android.ui.details;

import android.support.v4.app.Fragment;

/**
 * Interface, that should handle the attach of current fragment
 */
public interface MasterCallback<T> {
    /**
     * Called from the fragment's onAttach, and from onDetach for the detach call.
     */
    void onAttachSlave(Fragment fragment);

    void onDetachSlave();

    /**
     * Null data means loading failed.
     */
    void onDataObtain(T data);

    String getId();

    ParentHolder getParentPlace();

    void loadContent();
}
