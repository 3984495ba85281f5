/*
 * Formats timestamps: epoch milliseconds as a clock time with milliseconds, and epoch seconds as a
 * relative phrase from PrettyTime in the locale given by UrlGenerator.
 */
package org.minolin.android.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class DateUtil {
    private static PrettyTime pretty = new PrettyTime();

    public static String parseDate(long millis) {
        Date date = new Date(millis);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
        return formatter.format(date);
    }

    public static String parsePrettyFormatDate(long seconds) {
        // The static formatter is shared, so its locale is set again on every call.
        pretty.setLocale(UrlGenerator.getLocale());
        // seconds is a long, so multiplying by 1000 stays in long arithmetic.
        Date date = new Date(seconds * 1000);
        return pretty.format(date);
    }
}
