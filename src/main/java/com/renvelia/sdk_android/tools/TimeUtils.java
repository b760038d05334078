/*
 * Converts time units to seconds by chaining days to hours to minutes, so daysToSeconds(2) gives
 * 172800.
 */
package com.renvelia.sdk_android.tools;

public class TimeUtils {

    public static int hoursToSeconds(int hour){
        return minutesToSeconds(hour*60);

    }
    public static int daysToSeconds(int days){
        return hoursToSeconds(days*24);
    }
    public static long milliSecondsToSeconds(long milliSeconds){
        // Integer division truncates, so 1999 ms becomes 1.
        return milliSeconds/1000;
    }
    public static int minutesToSeconds(int minutes){
        return minutes*60;
    }
}
