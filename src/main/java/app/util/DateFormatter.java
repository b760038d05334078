package app.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats a date and time for the screens, in the device's locale.
 */
public final class DateFormatter {
    public static String format(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
