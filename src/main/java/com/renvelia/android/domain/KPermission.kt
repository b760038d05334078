package com.renvelia.android.domain

/**
 * All the necessary info about a permission.
 */
data class KPermission(
        val name: String,
        val label: String?,
        val packageName: String,
        val group: String? = "",
        val description: String,
        val protectionLevel: Int)
