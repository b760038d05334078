package com.renvelia.sdk_android.bd;

import android.net.Uri;
import android.provider.BaseColumns;

import com.renvelia.android.RenveliaApp;

public class RenveliaContract {
    private static final String TAG = RenveliaContract.class.getSimpleName();

    /**
     * Read through the application context once, when this class initializes, so it does not
     * depend on the provider having been created first. It is not recomputed later.
     */
    public static final String CONTENT_AUTHORITY = RenveliaProvider.getAuthority(RenveliaApp.instance, RenveliaProvider.class);
    /**
     * Built once from the authority, and every entry URI is derived from it.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * These package-private path segments form the URI shapes listed on RenveliaEntry.
     */
    static final String PATH_RENVELIA = "renvelia";
    static final String PATH_RENVELIA_HASH = "hash";
    static final String PATH_RENVELIA_PACKAGE = "package";
    static final String PATH_RENVELIA_TYPE = "type";

    /**
     * URI shapes are renvelia, renvelia/<id>, renvelia/package/<name>, renvelia/hash/<sha256> and
     * renvelia/type/<type>.
     */
    public static final class RenveliaEntry implements BaseColumns {
        public static final String TABLE_NAME = "Renvelia";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RENVELIA).build();
        /**
         * Same value as BaseColumns._ID, which Android cursor adapters expect as the row id
         * column.
         */
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PACKAGE_APK = "package_apk";
        public static final String COLUMN_SHA256 = "sha256";
        public static final String COLUMN_SIZE = "size";
        public static final String COLUMN_LAST_UPDATE = "last_update";
        public static final String COLUMN_INSTALLER = "installer";
        public static final String COLUMN_ANALYZED = "analyzed";
        public static final String COLUMN_TRUSTED = "trusted";
        public static final String COLUMN_DETECTED = "detected";
        /**
         * The stored column name is is_false_positive, which differs from the constant's name.
         */
        public static final String COLUMN_IS_MARKED_LIKE_FALSE_POSITIVE = "is_false_positive";
        public static final String COLUMN_CHECKED_AGAINST_RENVELIA = "checked_against_renvelia";

        /**
         * For example, itemId 7 gives the base URI followed by renvelia/7.
         */
        public static Uri contentUriWithId(long itemId) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_RENVELIA).appendPath(String.valueOf(itemId)).build();
        }

        /**
         * appendPath percent-encodes the value, so it forms a single segment even if it contains a
         * slash.
         */
        public static Uri contentUriWithPackage(String itemPackage) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_RENVELIA).appendPath(RenveliaContract.PATH_RENVELIA_PACKAGE).appendPath(itemPackage).build();
        }

        public static Uri contentUriWithHash(String itemHash) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_RENVELIA).appendPath(RenveliaContract.PATH_RENVELIA_HASH).appendPath(itemHash).build();
        }

        public static Uri contentUriWithType(String itemType) {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_RENVELIA).appendPath(RenveliaContract.PATH_RENVELIA_TYPE).appendPath(itemType).build();
        }
    }
}
