package org.minolin.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * Rounds half up to the given number of decimal digits, e.g. 1.25 with 1 digit gives 1.3.
     * The value goes through its decimal string form, so 0.15 is 0.15 and not the binary value
     * just under it.
     */
    public static BigDecimal roundUp(double value, int digits) {
        // NaN or infinity throws NumberFormatException; negative digits round to tens, e.g. 125
        // with -1 gives 1.3E+2.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP);
    }
}
