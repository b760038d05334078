/*
 * Turns a Uri into a path, preferring the MediaStore DATA column of a content Uri's first row over
 * the Uri's own path.
 */
package com.renvelia.android.infraestructure.util

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore

import com.renvelia.android.RenveliaApp as App

object FileUtils {

    /** Returns the file path behind a file or content Uri */
    fun getRealPathFromUri(uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            App.instance.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                if (it.moveToFirst() && it.getString(0) != null) return it.getString(0)
            }
        }
        // Also reached when the query finds no cursor, no row or a null value; a Uri with no path
        // yields an empty string.
        return uri.path ?: ""
    }
}
