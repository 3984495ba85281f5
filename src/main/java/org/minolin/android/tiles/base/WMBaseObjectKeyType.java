/*
 * Lists the two kinds of key that keyType can report.
 */
package org.minolin.android.tiles.base;

@SuppressWarnings("all")
public enum WMBaseObjectKeyType {
    WMBaseObjectKeyTypeInteractive,
    WMBaseObjectKeyTypeCategory
}
