package org.minolin.android.utils;

import java.util.Locale;

import org.minolin.android.R;
import org.minolin.android.WikiApp;

public class UrlGenerator {

    /**
     * Spreads requests over 16 hosts: x=5, y=6 gives 1 + 2*4 = host i9.
     */
    public static String getUrl(int x, int y, int zoom) {
        return String.format("http://i%d.wikimapia.org/?x=%d&y=%d&zoom=%d&type=hybrid&lng=%d",
                x % 4 + (y % 4) * 4, x, y, zoom, getLangId());
    }

    public static Locale getLocale() {
        return WikiApp.getInstance().getResources().getConfiguration().locale;
    }

    public static int getLangId() {
        return WikiApp.getInstance().getResources().getInteger(R.integer.lang_id);
    }
}
