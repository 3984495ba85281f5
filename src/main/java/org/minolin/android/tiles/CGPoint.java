/*
 * A mutable pair of x and y coordinates in public fields.
 */
package org.minolin.android.tiles;

public class CGPoint {
    public CGPoint(double xMerc, double yMerc) {
        x = xMerc;
        y = yMerc;
    }

    public double x;
    public double y;
}
