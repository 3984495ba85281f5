/*
 * Builds tile URLs from the tile format string, and reads the locale and the language id from the
 * app resources.
 */
package org.minolin.android.utils;

import java.util.Locale;

import org.minolin.android.Constants;
import org.minolin.android.R;
import org.minolin.android.WikiApp;

public class UrlGenerator {

    public static String getUrl(int x, int y, int zoom) {
        // The first format argument is x % 4 + (y % 4) * 4, a value in 0..15 for non-negative x
        // and y; for x=5, y=6 it is 1 + 2*4 = 9.
        return String.format(Constants.Urls.WIKIMAP_TILES_FORMAT_URL,
                x % 4 + (y % 4) * 4, x, y, zoom, getLangId());
    }

    public static Locale getLocale() {
        return WikiApp.getInstance().getResources().getConfiguration().locale;
    }

    public static int getLangId() {
        return WikiApp.getInstance().getResources().getInteger(R.integer.lang_id);
    }
}
