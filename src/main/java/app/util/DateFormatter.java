package app.util;

import java.text.DateFormat;
import java.util.Date;

/** Formats a moment for display, in the device's locale and time zone. */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
}
