/*
 * Callback through which page selections reach the gallery, with the page count and the zero-based
 * selected index.
 */
package org.minolin.android.ui.gallery.listeners;

public interface GalleryCallback {
    void onPageSelected(int allPage, int selectedPage);
}
