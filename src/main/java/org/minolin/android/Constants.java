/*
 * Holds the app's fixed values as interface constants: server addresses and request settings, tile
 * URL templates, the disk folder for tiles, package names of external map apps, string keys,
 * loader IDs and a default map point. Nested interfaces group related values, and any class can
 * read them without creating an instance.
 */
package org.minolin.android;

import java.io.File;

public interface Constants {
    int kWMObjectsModelVersion = 2;
    String API_KEY = "YOUR_MINOLIN_API_KEY";
    String BASE_URL = "http://minolin.org";
    String API_URL = "http://api.minolin.org";
    String API_FORMAT = "json";
    String API_PACK = "gzip";
    String EMPTY_STRING = "";

    interface Urls {
        /**
         * Takes five int arguments in this order: server index, x, y, zoom and language. Passing a
         * non-integer value for any %d makes String.format throw.
         */
        String WIKIMAP_TILES_FORMAT_URL = "http://i%d.wikimapia.org/?x=%d&y=%d&zoom=%d&type=hybrid&lng=%d";
        /**
         * The single %s is filled with a string that names the tile.
         */
        String WIKIMAP_TILES_DESCRIPTION_URL = "http://minolin.org/z1/itiles/%s.xy";
    }

    interface Paths {
        /**
         * This value is computed once, when Paths is first used, from WikiApp.getInstance(). It
         * must be read only after WikiApp.onCreate has run, because before that the instance is
         * null and getCacheDir would throw. The result ends with a separator, so a file name can
         * be appended directly.
         */
        String TILE_PATH = WikiApp.getInstance().getCacheDir().getPath() + File.separator + "tiles" + File.separator;
    }

    interface Packages {
        String GOOGLE_PACKAGE_NAME = "com.google.android.apps.maps";
        String YANDEX_NAV_PACKAGE_NAME = "ru.yandex.yandexnavi";
        String YANDEX_MAP_PACKAGE_NAME = "ru.yandex.yandexmaps";
    }

    interface KEYS {
        String EXTRA_PLACE_ID = "org.minolin.android.EXTRA_PLACE_ID";
        String EXTRA_PLACE_NAME = "org.minolin.android.EXTRA_PLACE_NAME";
        String EXTRA_PHOTO_LIST = "org.minolin.android.EXTRA_PHOTO_LIST";
        String EXTRA_PHOTO_POSITION = "org.minolin.android.EXTRA_PHOTO_POSITION";
        String EXTRA_PLACE_PARENT = "org.minolin.android.EXTRA_PLACE_PARENT";
        String LAST_LAT = "org.minolin.android.LAST_LAT";
        String LAST_LON = "org.minolin.android.LAST_LON";
        String LAST_ZOOM = "org.minolin.android.LAST_ZOOM";
        String MY_LAT = "org.minolin.android.MY_LAT";
        String MY_LON = "org.minolin.android.MY_LON";
    }

    interface Loaders {
        /**
         * The IDs are distinct, so the two loaders in one LoaderManager do not replace each other.
         */
        int STACK_LOADER_ID = 1;
        int DETAILS_LOADER_ID = 2;
    }

    interface Point {
        /**
         * Default coordinates, in degrees.
         */
        double DEFAULT_LAT = 55.634283;
        double DEFAULT_LON = 37.437981;
    }

}
