/*
 * Converts between Renvelia table rows and ApkItem objects in both directions. Reading looks up
 * each column by name, so a query's projection must include every column the mapper reads, and
 * flags are stored as 1 or 0. Writing fills every column except _id, so the resulting values suit
 * insert or bulk insert, and the table's unique package column decides conflicts.
 */
package com.renvelia.sdk_android.bd;

import android.content.ContentValues;
import android.database.Cursor;

import com.renvelia.sdk_android.domain.models.ApkItem;

import java.util.ArrayList;
import java.util.List;

public class RenveliaDbDataMapper {
    /**
     * Reads from the cursor's current position, so a fresh cursor yields every row and an empty
     * one yields an empty list. A row that fails to convert is added as null, and the cursor is
     * not closed here.
     */
    public static List<ApkItem> convertApksToDomain(Cursor cursor) {
        List<ApkItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            items.add(convertApkToDomain(cursor));
        }
        return items;
    }

    public static ApkItem convertApkToDomain(Cursor cursor) {
        // If a column is absent, getColumnIndex gives -1; any exception from the reads is caught
        // and the method returns null instead of throwing.
        try {
            String name = cursor.getString(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_NAME));
            String packageName = cursor.getString(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_PACKAGE_APK));
            String type = cursor.getString(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_TYPE));
            String sha256 = cursor.getString(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_SHA256));
            float size = cursor.getFloat(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_SIZE));
            // The value is stored as REAL but read as long, which drops any fractional part.
            long date = cursor.getLong(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_LAST_UPDATE));
            String installer = cursor.getString(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_INSTALLER));
            // Only exactly 1 counts as true, so any other stored value is read as false.
            boolean analyzed = cursor.getInt(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_ANALYZED)) == 1;
            boolean trusted = cursor.getInt(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_TRUSTED)) == 1;
            boolean detected = cursor.getInt(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_DETECTED)) == 1;
            boolean is_marked_like_false_positive = cursor.getInt(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_IS_MARKED_LIKE_FALSE_POSITIVE)) == 1;
            boolean is_checked_against_renvelia = cursor.getInt(cursor.getColumnIndex(RenveliaContract.RenveliaEntry.COLUMN_CHECKED_AGAINST_RENVELIA)) == 1;
            return new ApkItem(name, packageName, type, sha256, size, date, installer, analyzed, trusted, detected, is_marked_like_false_positive, is_checked_against_renvelia);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Output index i matches entities index i, and an empty list gives an empty array.
     */
    public static ContentValues[] convertApksFromDomain(List<ApkItem> entities) {
        ContentValues[] cv = new ContentValues[entities.size()];
        for (int i = 0; i < entities.size(); ++i) {
            ApkItem app = entities.get(i);
            ContentValues values = convertApkFromDomain(app);
            cv[i] = values;
        }
        return cv;
    }

    /**
     * _id is left out so that the database assigns it.
     */
    public static ContentValues convertApkFromDomain(ApkItem apk) {
        ContentValues cv = new ContentValues();
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_TYPE, apk.getType());
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_NAME, apk.getApp());
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_PACKAGE_APK, apk.getPackage_name());
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_SHA256, apk.getSha256());
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_SIZE, apk.getSize());
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_LAST_UPDATE, apk.getLast_update());
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_INSTALLER, apk.getInstaller());
        // Flags are written as 1 or 0 to match the == 1 test used when reading.
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_TRUSTED, apk.isTrusted() ? 1 : 0);
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_ANALYZED, apk.isAnalyzed() ? 1 : 0);
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_DETECTED, apk.isDetected() ? 1 : 0);
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_IS_MARKED_LIKE_FALSE_POSITIVE, apk.is_marked_like_false_positive() ? 1 : 0);
        cv.put(RenveliaContract.RenveliaEntry.COLUMN_CHECKED_AGAINST_RENVELIA, apk.is_checked_against_renvelia() ? 1 : 0);
        return cv;
    }
}
