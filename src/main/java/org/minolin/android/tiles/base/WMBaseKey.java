/*
 * Describes a tile by its code and derives from it a cache key, a URL path and a local file path.
 * urlPath joins baseUrl with urlPathForBaseUrl, and getLocalPath runs that path through
 * NameGenerator under the tile directory. Subclasses change the URL by overriding baseUrl.
 */
package org.minolin.android.tiles.base;

import org.minolin.android.Constants;
import org.minolin.android.utils.NameGenerator;

@SuppressWarnings("all")
public class WMBaseKey {

    private NameGenerator nameGenerator = new NameGenerator();
    private String code;

    protected WMBaseKey(String code) {
        this.code = code;
    }

    public WMBaseObjectKeyType keyType() {
        return WMBaseObjectKeyType.WMBaseObjectKeyTypeInteractive;
    }

    public String cacheKey() {
        return code;
    }

    public String urlPathForBaseUrl(String baseUrl) {
        String result = "";
        if (baseUrl != null) {
            result = baseUrl;
        }
        // split the code into directories of three characters, last part gets the ".xy" extension
        for (int i = 0; i < code.length(); i++) {
            result += code.charAt(i);

            // The last-character check comes before the every-third check, so the end gets the
            // extension and no slash. With base "B/", code "abcdef" gives "B/abc/def.xy" and
            // "abcdefg" gives "B/abc/def/g.xy".
            if (i == (code.length() - 1)) {
                result += ".xy";
            } else if (((i + 1) % 3) == 0) {
                result += "/";
            }
        }
        return result;
    }

    public String baseUrl() {
        return null;
    }

    public String urlPath() {
        return urlPathForBaseUrl(baseUrl());
    }

    public String getCode() {
        return code;
    }

    public String getLocalPath() {
        return Constants.Paths.TILE_PATH + nameGenerator.generate(urlPath());
    }

}
