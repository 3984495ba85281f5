/*
 * Axis-aligned rectangle of two integer points, min and max, filled either with zeros or from a
 * comma-separated string.
 */
package org.minolin.android.tiles.base;

@SuppressWarnings("all")
public class WMMinBoundsRect {

    public WMPoint min;
    public WMPoint max;


    public WMMinBoundsRect() {
        this.min = new WMPoint();
        this.max = new WMPoint();
    }

    // format: lon1,lon2,lat1,lat2
    public WMMinBoundsRect(String minBoundsRect) {
        // The string needs at least four numeric parts. "10,20,30,40" sets min.x 10, max.x 20,
        // min.y 30 and max.y 40; fewer parts or a non-number throws.
        String[] stringIntegers = minBoundsRect.split(",");
        min = new WMPoint();
        max = new WMPoint();
        min.x = Long.parseLong(stringIntegers[0]);
        max.x = Long.parseLong(stringIntegers[1]);
        min.y = Long.parseLong(stringIntegers[2]);
        max.y = Long.parseLong(stringIntegers[3]);
    }

    @Override
    public String toString() {
        return "WMMinBoundsRect{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }

    /**
     * This is an inner, non-static class, so each point belongs to a rectangle instance.
     */
    public class WMPoint {

        public long x;
        public long y;

        @Override
        public String toString() {
            return "WMPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    '}';
        }
    }
}
