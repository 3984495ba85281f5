/*
 * Converts angles between degrees and radians with precomputed factors.
 */
package org.minolin.android.tiles;

public class CommonDegRad {
    /**
     * For example, degToRad(180) returns 180 × π/180 = π.
     */
    public static final double kDegToRad = Math.PI / 180.;
    public static final double kRadToDeg = 180. / Math.PI;

    public static double degToRad(double value) {
        return kDegToRad * value;
    }

    public static double radToDeg(double value) {
        return kRadToDeg * value;
    }

}
