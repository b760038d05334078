/*
 * Small standalone helpers for number formatting, byte-size labels, capitalising,
 * Boolean-returning side effects and a network connectivity check.
 */
package com.renvelia.android.extension

import android.content.Context
import android.net.ConnectivityManager

import java.text.DecimalFormat

// Pattern "#." followed by one "0" per decimal
fun Double.roundTo(decimals: Int) = "#.${(0 until decimals).map { "0" }.reduce { acc, s -> acc.plus(s) }}".run {
    DecimalFormat(this).format(this@roundTo)
}

/**
 * The value is treated as bytes: 1048576 gives 1 MB, which is not above 1, so the result is
 * "1024.00 KB".
 */
val Double.sizeString: String
    get() = this.run {
        val sizeInKb = this.div(1024)
        val sizeInMb = sizeInKb.div(1024)
        if (sizeInMb > 1) "${sizeInMb.roundTo(2)} MB"
        else "${sizeInKb.roundTo(2)} KB"
    }

fun String.firstUpperCase(): String = if (this.isNotEmpty())
    Character.toUpperCase(this.first()) + this.substring(1)
else
    this

/**
 * Runs the block and then returns true, so a side effect can stand where a Boolean result is
 * required.
 */
fun executeTrue(t: () -> Unit): Boolean = t.run {
    this.invoke()
    true
}

fun Context.isOnline(): Boolean {
    val systemService = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = systemService.activeNetworkInfo
    // A network that is still connecting counts as online, and no active network counts as
    // offline.
    return networkInfo != null && networkInfo.isConnectedOrConnecting
}
