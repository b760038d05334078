/*
 * Formats the current time as abbreviated month, day, comma, year and 24-hour time, using the
 * default locale and time zone.
 */
package com.renvelia.sdk_android.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolsDate {

    public static String getDate(){

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");

        Date resultdate = new Date(System.currentTimeMillis());

        return sdf.format(resultdate);
    }
}
