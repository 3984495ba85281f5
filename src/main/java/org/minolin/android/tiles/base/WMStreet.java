/*
 * Value type for a street, identified by uid, title and a flag that marks the placeholder street
 * made by noneStreet. equals and hashCode both use all three fields, so two streets match only
 * when every one of them agrees.
 */
package org.minolin.android.tiles.base;

@SuppressWarnings("all")
public class WMStreet {

    public static WMStreet noneStreet() {
        WMStreet noneStreet = initWithUid(null, null);
        // The flag keeps this placeholder unequal to an ordinary street built with a null uid and
        // title.
        noneStreet.isNoneStreet = true;
        return noneStreet;
    }

    public static WMStreet initWithUid(String uid, String title) {
        return new WMStreet(uid, title);
    }

    public WMStreet(String uid, String title) {
        this.uid = uid;
        this.title = title;
    }

    private String uid;
    private boolean isNoneStreet;
    private String title;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WMStreet wmStreet = (WMStreet) o;

        if (isNoneStreet != wmStreet.isNoneStreet) return false;
        // Comparisons are null-safe: two null titles count as equal.
        if (title != null ? !title.equals(wmStreet.title) : wmStreet.title != null) return false;
        if (uid != null ? !uid.equals(wmStreet.uid) : wmStreet.uid != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = uid != null ? uid.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (isNoneStreet ? 1 : 0);
        return result;
    }
}
