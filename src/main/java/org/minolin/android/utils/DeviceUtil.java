/*
 * Tells whether the app runs on a large-screen device, judged by the screen size class of the
 * application's configuration.
 */
package org.minolin.android.utils;

import android.content.Context;
import android.content.res.Configuration;

import org.minolin.android.WikiApp;

public class DeviceUtil {
    public static boolean isTablet() {
        return isTablet(WikiApp.getInstance());
    }

    private static boolean isTablet(Context context) {
        // The mask isolates the size bits; large and extra-large classes pass the comparison,
        // while small and normal ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
