package org.minolin.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.minolin.android.WikiApp;

/**
 * String access to the app's default SharedPreferences through one shared instance.
 */
public class SPUtils {

    private static SPUtils instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SPUtils(Context context) {
        this.context = context;
        // The default preferences of the application context, shared across the app.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The instance is made again only when the application object has changed (a new process
     * has one; a test host makes one per test).
     */
    public static synchronized SPUtils get() {
        Context app = WikiApp.getInstance();
        // Compared by identity, not equals.
        if (instance == null || instance.context != app) {
            instance = new SPUtils(app);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; the new value can be read from this instance at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
