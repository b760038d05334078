/*
 * Stores one row per APK hash in a local SQLite table; rows start as status L when cached. Other
 * code then changes the statuses in bulk and reads them back by status. The single instance is
 * created lazily from the application context, and ApkRepository reads the same table to mark
 * installed apps.
 */
package storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.maia.ApiConfig;
import app.report.ApplicationHashInfo;

/**
 * The local table `hashinfo`: one row per APK hash with its package, size, path and status
 * (L listed, D detected, N not stored by the server, F reported false positive).
 */
public class HashDatabase {
    public static HashDatabase instance;
    public final SQLiteOpenHelper helper;

    public HashDatabase(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the version leaves the table as it
        // is.
        this.helper = new SQLiteOpenHelper(context, "hashinfo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // sha256 is the primary key, so one hash has only one row whatever its package.
                db.execSQL("CREATE TABLE hashinfo (sha256 TEXT PRIMARY KEY, package_name TEXT, size INTEGER, status TEXT, directory TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized HashDatabase getInstance() {
        if (instance == null) {
            ApiConfig.requireContext();
            instance = new HashDatabase(ApiConfig.appContext);
        }
        return instance;
    }

    /**
     * Inserts all rows in one transaction. INSERT OR IGNORE keeps any existing row, so a hash
     * already marked D or F is not reset to L. If an insert throws, endTransaction in finally
     * rolls back every row.
     */
    public void cacheHashes(List<ApplicationHashInfo> apps) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ApplicationHashInfo app : apps) {
                db.execSQL("INSERT OR IGNORE INTO hashinfo (sha256, package_name, size, status, directory) VALUES (?, ?, ?, 'L', ?)",
                        new Object[]{app.getApkHash(), app.applicationInfo.packageName, app.apkSize, app.applicationInfo.publicSourceDir});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes the caller's database so the updates can share the caller's transaction. A hash with
     * no row updates nothing.
     */
    public void setStatus(SQLiteDatabase db, List<String> hashes, char status) {
        for (String sha256 : hashes) {
            db.execSQL("UPDATE hashinfo SET status=? WHERE sha256=?", new Object[]{String.valueOf(status), sha256});
        }
    }

    /**
     * The given column of every row with the given status.
     */
    public List<String> queryHashes(char status, String column) {
        // The status value is bound as a parameter, but column is placed into the SQL text and
        // must name a hashinfo column. Values come back as text, for example a size of 2048 gives
        // "2048".
        List<String> values = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("SELECT " + column + " FROM hashinfo WHERE status=?", new String[]{String.valueOf(status)});
        while (cursor.moveToNext()) {
            values.add(cursor.getString(0));
        }
        cursor.close();
        return values;
    }
}
