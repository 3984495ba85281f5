/*
 * Key for interactive tiles. It fixes baseUrl to the interactive tile prefix, so the inherited
 * urlPath and getLocalPath build paths under it. keyForTileCode is the public way to create one.
 */
package org.minolin.android.tiles.base;

@SuppressWarnings("all")
public class WMInteractiveKey extends WMBaseKey {

    private static final String KWM_INTERACTIVE_BASE_URL = "http://minolin.org/z1/itiles/";

    public static WMInteractiveKey keyForTileCode(String tileCode) {
        return new WMInteractiveKey(tileCode);
    }

    protected WMInteractiveKey(String code) {
        super(code);
    }

    @Override
    public WMBaseObjectKeyType keyType() {
        return WMBaseObjectKeyType.WMBaseObjectKeyTypeInteractive;
    }

    @Override
    public String baseUrl() {
        return KWM_INTERACTIVE_BASE_URL;
    }

}
