/*
 * Creates a typed array of a given length from its array class; for example,
 * newArray(String[].class, 3) returns a String[] holding three nulls.
 */
package org.minolin.android.utils;

import java.lang.reflect.Array;

public class CollectionsUtil {

    @SuppressWarnings("unchecked")
    public static <T> T[] newArray(Class<T[]> type, int size) {
        return type.cast(Array.newInstance(type.getComponentType(), size));
    }
}
