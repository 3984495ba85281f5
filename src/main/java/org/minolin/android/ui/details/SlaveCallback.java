package org.minolin.android.ui.details;

/**
 * Interface, that should handle the beginning of data loading
 */
public interface SlaveCallback<T> {
    /**
     * Called by the host as soon as the fragment attaches.
     */
    void onStartDataLoad();

    /**
     * A null result means loading failed.
     */
    void onResult(T result);
}
