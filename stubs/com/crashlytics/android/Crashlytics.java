/*
 * Stand-in for the Crashlytics crash-report service: reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    /**
     * Does nothing here, unlike Crashlytics, which starts crash reporting.
     */
    public static void start(Context context) {
    }
}
