/*
 * Creates and versions the SQLite file behind the Renvelia table. The table uses the contract's
 * names. package_apk is unique with ON CONFLICT REPLACE, so inserting a package that already
 * exists replaces its row and the new row gets a new _id. An upgrade drops the table and recreates
 * it, discarding all stored rows.
 */
package com.renvelia.sdk_android.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RenveliaDBHelper extends SQLiteOpenHelper {
    private static final String TAG = RenveliaDBHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "renvelia.db";
    /**
     * Raising this number makes existing installs run onUpgrade, which wipes the table.
     */
    private static final int DATABASE_VERSION = 4;

    RenveliaDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The text and real columns are not null, so each insert must supply all of them; the five
        // flag columns default to 0, which the mapper reads as false.
        final String SQL_CREATE_TABLE = "create table " + RenveliaContract.RenveliaEntry.TABLE_NAME + "("
                +RenveliaContract.RenveliaEntry.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                +RenveliaContract.RenveliaEntry.COLUMN_TYPE+" TEXT not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_NAME+" TEXT not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_PACKAGE_APK + " TEXT not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_SIZE + " REAL not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_SHA256 + " TEXT not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_LAST_UPDATE + " REAL not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_INSTALLER + " TEXT not null, "
                +RenveliaContract.RenveliaEntry.COLUMN_ANALYZED + " INTEGER DEFAULT 0, "
                +RenveliaContract.RenveliaEntry.COLUMN_TRUSTED + " INTEGER DEFAULT 0, "
                +RenveliaContract.RenveliaEntry.COLUMN_DETECTED + " INTEGER DEFAULT 0, "
                +RenveliaContract.RenveliaEntry.COLUMN_IS_MARKED_LIKE_FALSE_POSITIVE + " INTEGER DEFAULT 0, "
                +RenveliaContract.RenveliaEntry.COLUMN_CHECKED_AGAINST_RENVELIA + " INTEGER DEFAULT 0, "
                +" UNIQUE (" + RenveliaContract.RenveliaEntry.COLUMN_PACKAGE_APK + ") ON CONFLICT REPLACE);";
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The old and new version numbers are ignored, and no data is migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + RenveliaContract.RenveliaEntry.TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

}
