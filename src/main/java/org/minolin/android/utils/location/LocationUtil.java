/*
 * Converts tile coordinates into strings of quadrant digits and formats the distance between two
 * points as text. buildCode and xyToCode take the digits from the bits of x and y. getNextCode and
 * getCode get them by halving the grid recursively, with their own digit assignment per quadrant.
 * distanceInKM picks metres or kilometres and the matching string resource.
 */
package org.minolin.android.utils.location;

import android.location.Location;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.R;
import org.minolin.android.WikiApp;
import org.minolin.android.utils.MathUtil;
import org.minolin.android.utils.WMTileProvider;

public class LocationUtil {
    private static final Logger logger = LoggerFactory.getLogger(WMTileProvider.class);

    public LocationUtil() {}

    public static void main(String[] args) throws Exception {
        if (!buildCode(22, 22, 4).equals("021")) {
        }
        if (!buildCode(2, 3, 3).equals("003")) {
        }
        if (!buildCode(3, 2, 3).equals("030")) {
        }
        if (!buildCode(3, 3, 3).equals("012")) {
        }
    }
    /**
     * Logs a code from getNextCode but returns xyToCode with a leading zero; for x=3, y=2, zoom=3
     * it returns "0031".
     */
    public static String buildCode(int x, int y, int zoom) {
        String result = "0";
        result += getNextCode(x, y, zoom);
        logger.warn("x : {}, y: {}, center:{}, code: {}", x, y, zoom, result );
        return xyToCode(x, y , zoom, true);
    }

    public static String getNextCode(double x, double y, int zoom) {
        // center is half the grid width at this zoom. Each level appends the quadrant digit and
        // recurses with coordinates above center shifted down. For x=3, y=2, zoom=2: center 2
        // gives "3", then x=1, y=2 at center 1 gives "0", so the result is "30".
        int center = (int) Math.pow(2, zoom-1);
        String result = getCode(x, y, center);
        if (zoom > 1) {
            result+=getNextCode(x > center ? x-center  : x, y> center ? y-center : y, zoom-1);
        }
        return result;
    }
    /**
     * Coordinates equal to center fall in the lower half. "z" remains only when every comparison
     * is false, as with NaN.
     */
    private static String getCode(double x, double y, int center){
        String code = "z";
        if(x <= center && y <= center){
            code="2";
        }else if(x <= center && y > center){
            code="0";
        }else if(x > center && y <= center){
            code="3";
        }else if(x > center && y > center){
            code="1";
        }

        logger.warn("x : {}, y: {}, center:{}, code: {}", x, y, center , code );
        return code;
    }

    public static String xyToCode(int xLine, int yLine, int zoom, boolean firstZero){
        int xLineTest, yLineTest, test, xParam, yParam;
        String result = "";
        if(firstZero){
            result = "0";
        }

        // Walks bits from zoom-1 down to 0, most significant first. Each digit is the x bit plus 2
        // times the y bit, so it lies in 0..3. Bits at or above zoom are ignored.
        for (int z = zoom - 1; z >= 0; z--) {
            test = (int) Math.pow(2, z);
            xLineTest = xLine & test;
            yLineTest = yLine & test;
            xParam = xLineTest > 0 ? 1 : 0;
            yParam = yLineTest > 0 ? 2 : 0;
            int linePart = xParam + yParam;
            result += linePart;
        }

        return result;
    }

    public static String distanceInKM(double latA, double lonA, double latB, double lonB) {
        final Location locationA = new Location("point A");
        locationA.setLatitude(latA);
        locationA.setLongitude(lonA);
        final Location locationB = new Location("point B");
        locationB.setLatitude(latB);
        locationB.setLongitude(lonB);
        BigDecimal result;
        String s;
        // Over 1 km, the distance in kilometres goes to MathUtil.roundUp with one decimal place
        // and the km text. Exactly 1000 m or less uses whole metres and the m text, so 1000 m
        // shows as metres.
        if (locationA.distanceTo(locationB) / 1000.0f > 1) {
            result = MathUtil.roundUp(locationA.distanceTo(locationB) / 1000.0f, 1);
            final String text = WikiApp.getInstance().getResources().getString(R.string.frg_details_distance_format_km);
            s = String.format(text, result.toString());
        }else{
            result = MathUtil.roundUp(locationA.distanceTo(locationB), 0);
            final String text = WikiApp.getInstance().getResources().getString(R.string.frg_details_distance_format_m);
             s = String.format(text, result);
        }
        return s;
    }

}
