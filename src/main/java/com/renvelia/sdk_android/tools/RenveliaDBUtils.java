/*
 * Answers whether locally stored data exists, and whether reports are available on top of it.
 */
package com.renvelia.sdk_android.tools;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.renvelia.sdk_android.bd.RenveliaContract;

public class RenveliaDBUtils {

    private static String KEY_SP_HASREPORTS = "has_reports";

    public static boolean hasData(Context context) {
        boolean r;
        // A count(*) projection returns one row whose first column is the entry count; a null
        // cursor is treated as no data.
        Cursor c = context.getContentResolver().query(RenveliaContract.RenveliaEntry.CONTENT_URI, new String[]{"count(*) AS count"}, null, null, null);
        if (c != null) {
            c.moveToFirst();
            r = c.getInt(0) != 0;
            c.close();
        } else {
            r = false;
        }
        return r;
    }

    public static boolean hasReports(Context context) {
        // Both must hold: stored rows and the has_reports preference flag, which defaults to
        // false.
        return hasData(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SP_HASREPORTS, false);
    }
}
