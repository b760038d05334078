/*
 * Forwards every KDataSource call to the first element of its source list, so later elements are
 * never consulted. By default that list is the companion's single RenveliaDB, so callers reach
 * that store through this class.
 */
package com.renvelia.android.infraestructure.data

import androidx.loader.content.CursorLoader

import com.renvelia.sdk_android.domain.models.ApkItem

import java.util.ArrayList

/**
 * An empty list still constructs, but every method would then throw IndexOutOfBoundsException,
 * because each one reads sources[0].
 */
class KProvider(private val sources: List<KDataSource> = SOURCES) {


    fun hasData(): Boolean {
        return sources[0].hasData()
    }

    fun getApks(): CursorLoader {
        return sources[0].getApks()
    }

    fun getSystemApks(): CursorLoader {
        return sources[0].getSystemApks()
    }

    fun getUserApks(): CursorLoader {
        return sources[0].getUserApks()
    }

    fun getDetectedApks(): CursorLoader {
        return sources[0].getDetectedApks()
    }

    fun getApk(packageName: String): ApkItem? {
        return sources[0].getApk(packageName)
    }

    fun getApkFromHash(hash: String): ApkItem? {
        return sources[0].getApkFromHash(hash)
    }

    fun getNumApks(): Int {
        return sources[0].getNumApks()
    }

    fun getNumPositives(): Int {
        return sources[0].getNumPositives()
    }

    fun markDetectedApk(hash: String): Boolean {
        return sources[0].markDetectedApk(hash)
    }

    /**
     * java.util.ArrayList is the same type as Kotlin's ArrayList here, so the source's list is
     * returned as it is.
     */
    fun getDetectedApksList(): java.util.ArrayList<ApkItem> {
        return sources[0].getDetectedApksList()
    }


    companion object {
        /**
         * Created when the companion initialises, so all providers built with the default list
         * share this one RenveliaDB.
         */
        private val SOURCES = listOf(RenveliaDB())
    }
}
