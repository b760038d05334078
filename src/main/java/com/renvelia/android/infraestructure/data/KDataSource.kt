/*
 * Declares the store operations for APK records: loaders for filtered lists, lookups by package
 * name or hash, counts of all and of detected entries, and marking an entry detected by its hash.
 */
package com.renvelia.android.infraestructure.data

import androidx.loader.content.CursorLoader

import com.renvelia.sdk_android.domain.models.ApkItem

import java.util.ArrayList

interface KDataSource {

    fun hasData(): Boolean

    fun getApks(): CursorLoader

    fun getSystemApks(): CursorLoader

    fun getUserApks(): CursorLoader

    fun getDetectedApks(): CursorLoader

    fun getApk(packageName: String): ApkItem?

    fun getApkFromHash(hash: String): ApkItem?

    fun getNumApks(): Int

    fun getNumPositives(): Int

    fun markDetectedApk(hash: String): Boolean

    fun getDetectedApksList(): ArrayList<ApkItem>
}
