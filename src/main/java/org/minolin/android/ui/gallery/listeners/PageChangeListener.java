/*
 * Forwards ViewPager page selections to a GalleryCallback, together with a page count fixed at
 * construction. The constructor uses the given Context as the callback only if it implements
 * GalleryCallback; otherwise the callback is null and selections are ignored. Scroll events are
 * ignored.
 */
package org.minolin.android.ui.gallery.listeners;

import android.content.Context;
import android.support.v4.view.ViewPager;

public class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final GalleryCallback callback;
    private int size;

    public PageChangeListener(Context callback, int size) {
        if (callback instanceof GalleryCallback) {
            this.callback = (GalleryCallback) callback;
        } else {
            this.callback = null;
        }
        this.size = size;
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        if(callback!=null){
            callback.onPageSelected(size, i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
