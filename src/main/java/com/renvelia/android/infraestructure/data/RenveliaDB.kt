/*
 * Implements KDataSource over a content provider addressed by RenveliaEntry URIs, through the
 * context's ContentResolver. The list methods return CursorLoaders, which run their query only
 * once the loader is started. Single lookups, counts and the detected list are queried at once, on
 * the calling thread, and mapped through RenveliaDbDataMapper. markDetectedApk is the only write:
 * it rewrites the flag columns of rows matching a sha256.
 */
package com.renvelia.android.infraestructure.data

import android.content.ContentValues
import android.content.Context
import androidx.loader.content.CursorLoader
import android.util.Log

import com.renvelia.android.RenveliaApp as App
import com.renvelia.sdk_android.Renvelia
import com.renvelia.sdk_android.bd.RenveliaContract
import com.renvelia.sdk_android.bd.RenveliaContract.RenveliaEntry
import com.renvelia.sdk_android.bd.RenveliaDbDataMapper
import com.renvelia.sdk_android.domain.models.ApkItem
import com.renvelia.sdk_android.domain.models.TypeApp

/**
 * The default argument reads App.instance each time a RenveliaDB is built without a context,
 * including when KProvider's companion is set up.
 */
class RenveliaDB(val context: Context = App.instance) : KDataSource {

    companion object {
        val TAG = "RenveliaDB"
    }

    override fun hasData(): Boolean {
        return Renvelia.hasData(context)
    }

    override fun getApks(): CursorLoader = CursorLoader(
            context,
            RenveliaEntry.CONTENT_URI,
            null, null, null, null
    )

    /**
     * The app type is carried in the URI rather than in a selection, and rows are sorted by the
     * name column.
     */
    override fun getSystemApks() = CursorLoader(
            context,
            RenveliaEntry.contentUriWithType(TypeApp.SYSTEM_APP.name),
            null, null, null, "name"
    )

    override fun getUserApks() = CursorLoader(
            context,
            RenveliaEntry.contentUriWithType(TypeApp.USER_APP.name),
            null, null, null, "name"
    )

    /**
     * The flag is bound as the string "1" through the placeholder, so only rows with detected set
     * to 1 are loaded.
     */
    override fun getDetectedApks(): CursorLoader = CursorLoader(
            context,
            RenveliaEntry.CONTENT_URI,
            null, "detected = ?", arrayOf("1"), "name"
    )

    override fun getApk(packageName: String): ApkItem? {
        val projection = null
        val selection = null
        val selectionsArgs = null
        val sortOrder = null
        // Null projection, selection and sort ask for every column of the rows under the package
        // URI, in the provider's default order.
        context.contentResolver.query(RenveliaEntry.contentUriWithPackage(packageName), projection, selection, selectionsArgs, sortOrder).use {
            Log.d(TAG, "count: ${it.count}")
            // The row count is only logged. The mapper receives the cursor positioned on its first
            // row.
            it.moveToFirst()
            return RenveliaDbDataMapper.convertApkToDomain(it)
        }
    }

    override fun getApkFromHash(hash: String): ApkItem? {
        val projection = null
        val selection = null
        val selectionsArgs = null
        val sortOrder = null
        context.contentResolver.query(RenveliaEntry.contentUriWithHash(hash), projection, selection, selectionsArgs, sortOrder).use {
            Log.d(TAG, "count: ${it.count}")
            it.moveToFirst()
            return RenveliaDbDataMapper.convertApkToDomain(it)
        }
    }

    override fun getNumApks(): Int {
        // The aggregate projection makes the provider return one row with one column, so getInt(0)
        // is the total. For example, 12 stored rows give a cursor holding the single value 12. If
        // the query returns null, the count stays 0.
        val query = arrayOf("count(*) AS count")
        var count = 0
        context.contentResolver.query(RenveliaEntry.CONTENT_URI, query, null, null, null)?.use {
            it.moveToFirst()
            count = it.getInt(0)
        }
        return count
    }

    override fun getNumPositives(): Int {
        val query = arrayOf("count(*) AS count")
        val selection = "detected = ?"
        val selectionsArgs = arrayOf("1")
        var count = 0
        // The same aggregate query, limited to rows with detected = 1.
        context.contentResolver.query(RenveliaEntry.CONTENT_URI, query, selection, selectionsArgs, null)?.use {
            it.moveToFirst()
            count = it.getInt(0)
        }
        return count
    }

    override fun markDetectedApk(hash: String): Boolean {
        val contentValues = ContentValues()
        // A detected entry is stored as not trusted and as both analyzed and checked, so all four
        // flag columns change together.
        contentValues.put("trusted", 0)
        contentValues.put("analyzed", 1)
        contentValues.put("checked_against_renvelia", 1)
        contentValues.put("detected", 1)

        // The result is true when at least one row matched the hash and was updated. An unknown
        // hash updates nothing and returns false.
        return context.contentResolver.update(RenveliaContract.RenveliaEntry.CONTENT_URI, contentValues,
                "sha256 LIKE ?",
                arrayOf(hash)) > 0
    }

    override fun getDetectedApksList(): ArrayList<ApkItem> {
        val list = ArrayList<ApkItem>()
        // Kotlin's use also accepts a null cursor, so the null check below is what makes a failed
        // query return an empty list rather than throw.
        context.contentResolver.query(RenveliaContract.RenveliaEntry.CONTENT_URI,
                null,
                "detected = ?", arrayOf("1"),
                "name"
        ).use {
            if (it != null) {
                list.addAll(RenveliaDbDataMapper.convertApksToDomain(it))
            }
        }
        return list
    }
}
