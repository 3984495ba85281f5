/*
 * Image-loading listener that shows a progress bar while an image loads and hides it on failure or
 * success. On success it looks up the image's file in the loader's disc cache and records it as a
 * file URI, keyed by the image URI string. The registry is static and concurrent, so every
 * instance writes to one shared map, which getUri reads and clear empties; GalleryActivity uses it
 * to share a file that has already been cached.
 */
package org.minolin.android.ui.gallery.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoaderListener implements ImageLoadingListener {
    /**
     * Keys are the exact URI strings passed to the loader, so getUri finds an entry only for that
     * same string.
     */
    private static final Map<String, Uri> imageRegistry = new ConcurrentHashMap<String, Uri>();
    private ProgressBar progress;

    public ImageLoaderListener(ProgressBar progress) {
        this.progress = progress;
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        progress.setVisibility(View.GONE);
        // When the image has no file in the disc cache, nothing is recorded and getUri returns
        // null for that URL.
        File f = DiscCacheUtil.findInCache(s, ImageLoader.getInstance().getDiscCache());
        if (f != null) {
            imageRegistry.put(s, Uri.fromFile(f));
        }
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }

    public static Uri getUri(String url) {
        return imageRegistry.get(url);
    }

    public static void clear() {
        imageRegistry.clear();
    }
}
