/*
 * Sets up the process-wide application object. In onCreate it stores itself in a static field for
 * code that has no Context, starts Crashlytics, and configures the global image loader once.
 * getInstance returns null until onCreate has run.
 */
package org.minolin.android;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.minolin.android.utils.ImageNameGenerator;

public class WikiApp extends Application {

    private static WikiApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is assigned first, so that anything reached during startup that calls
        // getInstance, such as Constants.Paths, sees a non-null context.
        instance = this;
        Crashlytics.start(this);
        initImageLoader(this);
    }

    public static Context getInstance() {
        return instance;
    }

    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // Worker threads run at two below normal priority. The disk cache is capped at 50 MB, with
        // file names produced by ImageNameGenerator. LIFO ordering serves the newest request
        // first, so images for the latest view load ahead of older queued requests.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .defaultDisplayImageOptions(defaultOptions)
                .discCacheFileNameGenerator(new ImageNameGenerator())
                .discCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // The shared ImageLoader must be initialised before any display or load call is made on
        // it.
        ImageLoader.getInstance().init(config);
    }
}
