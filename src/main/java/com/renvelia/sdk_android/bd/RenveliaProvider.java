package com.renvelia.sdk_android.bd;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates a ContentProvider that answers queries about list Renvelia
 */

public class RenveliaProvider extends ContentProvider {

    private static final String TAG = "RenveliaProvider";

    /**
     * Codes returned by sUriMatcher.match. Each must be distinct and must differ from
     * UriMatcher.NO_MATCH (-1), or a switch would take the wrong branch.
     */
    private static final int CODE_RENVELIA = 100;
    private static final int CODE_RENVELIA_WITH_ID = 101;
    private static final int CODE_RENVELIA_WITH_HASH = 201;
    private static final int CODE_RENVELIA_WITH_PACKAGE = 301;
    private static final int CODE_RENVELIA_WITH_TYPE = 401;

    /**
     * Per-thread flag that is true only while applyBatch runs on this thread. While it is set,
     * nested insert, update and delete calls join the batch transaction instead of opening their
     * own.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<>();
    /**
     * URIs changed on this thread, collected so notifications are sent after the transaction ends.
     * It is per thread, so calls running at the same time on other threads keep separate sets.
     */
    private final ThreadLocal<Set<Uri>> mChangedUris = new ThreadLocal<>();

    // Member variable for a RenveliaDBHelper that's initialized in the onCreate() method
    private RenveliaDBHelper mOpenHelper;
    private UriMatcher sUriMatcher;
    protected static String sAuthority;
    protected static Context sContext;

    /**
     * Builds the URIs that we will use to access to the provider
     * @return UriMatcher
     */
    private static UriMatcher buildUriMatcher(){
        // Initialize a UriMatcher with no matches by passing in NO_MATCH to the constructor
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        /*
        All URI's provided in sUriMatcher
        eg.
        Address	                                        Description
        content://<authority>/renvelia	                To access the Renvelia table
        content://<authority>/renvelia/3                 To access the single row in the Renvelia table where _id = 3
        content://<authority>/renvelia/hash/<hash>	    To find rows in the Renvelia table by the sha256 column
        content://<authority>/renvelia/package/<name>    To find rows in the Renvelia table by the package_apk column
        content://<authority>/renvelia/type/<type>       To find rows in the Renvelia table by the type column
         */

        String authority = RenveliaProvider.sAuthority;

        // This reads the static sAuthority, so it must already be set; onCreate does that first.
        // "renvelia/#" matches digits only, so "renvelia/abc" matches none of these patterns.
        uriMatcher.addURI(authority, "renvelia", CODE_RENVELIA);
        uriMatcher.addURI(authority, "renvelia/#", CODE_RENVELIA_WITH_ID);
        uriMatcher.addURI(authority, "renvelia/hash/*", CODE_RENVELIA_WITH_HASH);
        uriMatcher.addURI(authority, "renvelia/package/*", CODE_RENVELIA_WITH_PACKAGE);
        uriMatcher.addURI(authority, "renvelia/type/*", CODE_RENVELIA_WITH_TYPE);

        return uriMatcher;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");

        // initialize mOpenHelper
        mOpenHelper = new RenveliaDBHelper(getContext());
        sContext = getContext();

        // This must run before buildUriMatcher, which reads sAuthority when it registers the
        // patterns.
        sAuthority = getAuthority(sContext, this.getClass());
        sUriMatcher = buildUriMatcher();

        return true;
    }

    /**
     * Applies a list of operations inside a single transaction
     *
     * @param operations List of operations to apply
     * @return ContentProviderResult[]
     * @throws OperationApplicationException
     */
    @Override
    @NonNull
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // A fresh set for each batch. Nested operations add to it, and onOperationComplete sends
        // the notifications afterwards.
        mChangedUris.set(new HashSet<Uri>());
        db.beginTransaction();
        try {
            // The flag is set inside the try so the finally always clears it, even when an
            // operation throws.
            mApplyingBatch.set(true);
            final int operationSize = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[operationSize];
            for (int i = 0; i < operationSize; i++) {
                // apply receives the results gathered so far, so an operation at index i can refer
                // back to earlier results.
                results[i] = operations.get(i).apply(this, results, i);
            }
            // Reached only when every operation returned. Any exception skips it, and
            // endTransaction then rolls back the whole batch.
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            mApplyingBatch.set(false);
            // Notifications are sent after endTransaction, so observers that re-read the data find
            // the transaction already ended.
            onOperationComplete();
        }
    }

    /**
     * Determines if there is process ongoing
     *
     * @return boolean true if process is running
     */
    private boolean applyingBatch() {
        // get() is null on threads that never ran applyBatch. Checking for null first avoids
        // unboxing null.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    /**
     * Notifies that an operation has completed.
     */
    private void onOperationComplete() {
        // The set holds each URI once, so a URI touched by many operations is notified once.
        for (Uri uri : mChangedUris.get()) {
            sContext.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Essentially the same of "insert" but accepts an array
     *
     * @param values Array of values to store
     * @param uri valid URI
     * @return number of inserted rows
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final int match = sUriMatcher.match(uri);
        switch (match){
            case CODE_RENVELIA:
                final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        // db.insert returns -1 instead of throwing when a row fails. The failed
                        // row is skipped, and the rest still commit.
                        final long _id = db.insert("Renvelia", null, value);
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // No notification is sent when nothing was inserted, for example for an empty
                // array.
                if (returnCount > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return returnCount;
            default:
                // Other URIs use the default behaviour, which inserts the values one by one
                // through insert().
                return super.bulkInsert(uri, values);
        }
    }

    /**
     * Handles the query for uris
     *
     * @param uri Uri to determine what query to perform
     * @param projection Columns to include in the query
     * @param selection fields to specify which rows you use to generate the query
     * @param selectionArgs Selection argument to use to generate the query
     * @param sortOrder column(s) to use to order the returned rows.
     * @return Cursor with the result of the query
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor;
        String selectionArguments[];
        // Identity the uri that we are receiving
        switch(sUriMatcher.match(uri)) {
            // Resources by ID
            case CODE_RENVELIA_WITH_ID:
                selection = "_id = ? ";
                selectionArguments = new String[]{uri.getLastPathSegment()};
                cursor = mOpenHelper.getReadableDatabase().query(
                        /* Table we are going to query */
                        "Renvelia",
                        /*
                         * A projection is a list of columns to return.
                         *
                         * Passing null will return all columns in the database.
                         */
                        projection,
                        /*
                         * Selection specifies which rows to return.
                         */
                        selection,
                        /*
                         * Values for the selection placeholders
                         */
                        selectionArguments,
                        null,
                        null,
                        sortOrder);
                break;
            // Query to get all resources
            case CODE_RENVELIA:
                // Only this case passes the caller's selection and selectionArgs through
                // unchanged.
                cursor = mOpenHelper.getReadableDatabase().query(
                        /* Table we are going to query */
                        "Renvelia",
                        /*
                         * A projection is a list of columns to return.
                         *
                         * Passing null will return all columns in the database.
                         */
                        projection,
                        /*
                         * Selection specifies which rows to return.
                         */
                        selection,
                        /*
                         * Values for the selection placeholders
                         */
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            // Listing by hash(s).
            case CODE_RENVELIA_WITH_HASH:
                // The path value is bound as an argument, not joined into the SQL, so its
                // characters are compared literally. The caller's selection is ignored.
                selection = "sha256 = ? ";
                selectionArguments = new String[]{uri.getLastPathSegment()};
                cursor = mOpenHelper.getReadableDatabase().query(
                        /* Table we are going to query */
                        "Renvelia",
                        /*
                         * A projection is a list of columns to return.
                         *
                         * Passing null will return all columns in the database.
                         */
                        projection,
                        /*
                         * Selection specifies which rows to return.
                         */
                        selection,
                        /*
                         * Values for the selection placeholders
                         */
                        selectionArguments,
                        null,
                        null,
                        sortOrder);
                break;
            // Resources by package(s).
            case CODE_RENVELIA_WITH_PACKAGE:
                selection = "package_apk = ? ";
                selectionArguments = new String[]{uri.getLastPathSegment()};
                cursor = mOpenHelper.getReadableDatabase().query(
                        /* Table we are going to query */
                        "Renvelia",
                        /*
                         * A projection is a list of columns to return.
                         *
                         * Passing null will return all columns in the database.
                         */
                        projection,
                        /*
                         * Selection specifies which rows to return.
                         */
                        selection,
                        /*
                         * Values for the selection placeholders
                         */
                        selectionArguments,
                        null,
                        null,
                        sortOrder);
                break;
            // Resources by type(s).
            case CODE_RENVELIA_WITH_TYPE:
                selection = "type = ? ";
                selectionArguments = new String[]{uri.getLastPathSegment()};
                cursor = mOpenHelper.getReadableDatabase().query(
                        /* Table we are going to query */
                        "Renvelia",
                        /*
                         * A projection is a list of columns to return.
                         *
                         * Passing null will return all columns in the database.
                         */
                        projection,
                        /*
                         * Selection specifies which rows to return.
                         */
                        selection,
                        /*
                         * Values for the selection placeholders
                         */
                        selectionArguments,
                        null,
                        null,
                        sortOrder);
                break;
            // Default exception
            default:
                // cursor is assigned only in the matched branches. Unknown URIs throw before
                // setNotificationUri is reached.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        /* Set a notification URI on the Cursor and return that Cursor */
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        /* Return the desired Cursor */
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new RuntimeException("We are not implementing getType in Renvelia.");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Uri returnUri;
        // Inside a batch, the batch transaction is reused and applyBatch sends the notifications.
        if (applyingBatch()) {
            returnUri = insert(uri, values, db);
            mChangedUris.get().add(uri);
        } else {
            mChangedUris.set(new HashSet<Uri>());
            db.beginTransaction();
            try {
                returnUri = insert(uri, values, db);
                db.setTransactionSuccessful();
                // The URI is added only after a successful insert, so a failed insert adds
                // nothing.
                mChangedUris.get().add(uri);
            } finally {
                db.endTransaction();
                onOperationComplete();
            }
        }
        return returnUri;
    }

    /**
     * Inserts a new register
     *
     * To insert a row, Renvelia use the insert() method.
     * That method inserts a new row into the provider and returns a content URI for that row.
     * To insert a new row into a provider, you should not have to provide values for every column.
     * You can, instead, let the provider collect the pre-defined default values into the
     * columns that you don't explicitly provide.
     *
     * @param uri URI to insert
     * @param values ContentValues to insert
     * @param db database to write to
     * @return Uri
     */
    private Uri insert(Uri uri, ContentValues values, SQLiteDatabase db) {
        Uri returnUri;
        // Identity the uri that we are receiving
        switch(sUriMatcher.match(uri)) {
            case CODE_RENVELIA:
                // Create a new row of data
                // The insert() method returns the _ID for the newly inserted row as a return value.
                // This value forms the appended end of the Cursor URI
                long _id = db.insert("Renvelia",
                        null,
                        values);
                // db.insert returns -1 on failure. The SQLException reaches the public insert
                // before setTransactionSuccessful, so its transaction rolls back.
                if ( _id > 0 ) {
                    returnUri = RenveliaContract.RenveliaEntry.contentUriWithId(_id);
                }
                else {
                    throw new SQLException("Failed to add a record into " + uri);
                }
                break;
            // Default exception
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return returnUri;
    }

    /**
     * Deletes data at a given URI
     *
     * @param uri URI to delete from
     * @param selection fields to specify which rows you use to generate the deletion
     * @param selectionArgs Selection argument to use to generate the query
     * @return number of deleted rows
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Write access to the database
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int numRowsDeleted = 0;
        // Same pattern as insert: inside a batch, reuse its transaction; otherwise run a
        // transaction of its own and notify when it ends.
        if (applyingBatch()) {
            numRowsDeleted += delete(uri, selection, selectionArgs, db);
            mChangedUris.get().add(uri);
        } else {
            mChangedUris.set(new HashSet<Uri>());
            db.beginTransaction();
            try {
                numRowsDeleted += delete(uri, selection, selectionArgs, db);
                db.setTransactionSuccessful();
                // The URI is added only after the delete succeeded.
                mChangedUris.get().add(uri);
            } finally {
                db.endTransaction();
                onOperationComplete();
            }
        }
        return numRowsDeleted;
    }

    private int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs, SQLiteDatabase db) {
        int numRowsDeleted = 0;

        // "1" makes delete() return the number of removed rows when deleting all of them
        if ( selection == null ) selection = "1";

        // Identity the uri that we are receiving
        switch(sUriMatcher.match(uri)){
            // Only the table URI supports delete. renvelia/3 and the hash, package and type URIs
            // throw.
            case CODE_RENVELIA:
                //Delete record(s)
                numRowsDeleted += db.delete(
                        // Table from which you want to delete rows.
                        "Renvelia",
                        // Selection argument specifies which rows to delete.
                        selection,
                        // Values for the selection placeholders
                        selectionArgs);
                break;
            // Default exception
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return numRowsDeleted;
    }

    /**
     * Updates data at a given URI
     *
     * @param uri URI to update
     * @param values ContentValues to update
     * @param selection fields to specify which row you use to generate the update
     * @param selectionArgs Selection argument to use to generate the query
     * @return number of updated rows
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Write access to the database
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int numRowsUpdated = 0;
        // Same pattern as insert and delete.
        if (applyingBatch()) {
            numRowsUpdated += update(uri, values, selection, selectionArgs, db);
            mChangedUris.get().add(uri);
        } else {
            mChangedUris.set(new HashSet<Uri>());
            db.beginTransaction();
            try {
                numRowsUpdated += update(uri, values, selection, selectionArgs, db);
                db.setTransactionSuccessful();
                mChangedUris.get().add(uri);
            } finally {
                db.endTransaction();
                onOperationComplete();
            }
        }
        return numRowsUpdated;
    }

    private int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs, SQLiteDatabase db) {
        int numRowsUpdated = 0;
        // Identity the uri that we are receiving
        switch(sUriMatcher.match(uri)) {
            // Only the table URI is supported. A null selection updates every row.
            case CODE_RENVELIA:
                //Update record(s)
                numRowsUpdated += db.update(
                        // Table in which you want to update rows.
                        "Renvelia",
                        // Values that you want to update
                        values,
                        // Selection argument specifies which rows to update.
                        selection,
                        // Values for the selection placeholders
                        selectionArgs);
                break;
            // Default exception
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return numRowsUpdated;
    }

    /**
     * Method to retrieve the "authority"
     */
    public static String getAuthority(Context context, Class<? extends ContentProvider> providerClass) {
        // The value is cached in a static after the first successful lookup. Later calls return it
        // without asking PackageManager, whatever class they pass.
        if (RenveliaProvider.sAuthority != null) return RenveliaProvider.sAuthority;

        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            ProviderInfo providerInfo = packageManager.getProviderInfo(
                    new ComponentName(context, providerClass), PackageManager.GET_META_DATA
            );
            if (providerInfo != null) {
                RenveliaProvider.sAuthority = providerInfo.authority;
                return RenveliaProvider.sAuthority;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        // Reached when the lookup fails or returns no info. Nothing is cached, so the next call
        // looks the provider up again.
        return "";
    }

}
