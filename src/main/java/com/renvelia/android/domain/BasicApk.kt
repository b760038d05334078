/*
 * Reduces an app to its package name and detection flag.
 */
package com.renvelia.android.domain

data class BasicApk(
    val packageName: String,
    val isPositive: Boolean
)
