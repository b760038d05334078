/*
 * Typed read and write helpers over the default SharedPreferences, plus a first-launch flag built
 * on them. The stored type is picked from the runtime type of the default or value, and only Long,
 * String, Int, Boolean and Float are accepted; anything else, including null, throws.
 */
package com.renvelia.android.extension

import android.annotation.SuppressLint
import android.content.Context
import android.preference.PreferenceManager

/**
 * Returns the stored flag and then sets it to false, so only the first call ever returns true.
 */
fun Context.isFirstLaunch(): Boolean = getValue("isFirstTime", true).apply {
    putValue("isFirstTime", false)
}

fun Context.containsPreference(key: String) = PreferenceManager.getDefaultSharedPreferences(this).contains(key)

@Suppress("UNCHECKED_CAST")
fun <T> Context.getValue(key: String, defaultValue: T): T = PreferenceManager.getDefaultSharedPreferences(this).run {
    // The branch follows the runtime type of defaultValue, so the key must have been written with
    // that same type.
    val res = when (defaultValue) {
        is Long -> getLong(key, defaultValue)
        is String -> getString(key, defaultValue)
        is Int -> getInt(key, defaultValue)
        is Boolean -> getBoolean(key, defaultValue)
        is Float -> getFloat(key, defaultValue)
        else -> throw IllegalArgumentException("This type can be saved into Preferences")
    }
    res as T
}

@SuppressLint("CommitPrefEdits")
fun <T> Context.putValue(key: String, value: T): Unit =
        PreferenceManager.getDefaultSharedPreferences(this).edit().run {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("This type can be saved into Preferences")
            }.apply()
        }
