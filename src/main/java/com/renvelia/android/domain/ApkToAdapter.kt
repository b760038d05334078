/*
 * Holds one app row for list display, with its detection state, icon and colour resource IDs and a
 * mutable logo.
 */
package com.renvelia.android.domain

import android.graphics.drawable.Drawable

import com.renvelia.sdk_android.domain.models.TypeApp

data class ApkToAdapter(
    var logo: Drawable? = null,
    val name: String,
    val packageName: String,
    val type: TypeApp,
    val isEnabled: Boolean,
    val isPositive: Boolean,
    val icon: Int,
    val color: Int,
    val isCheckedAgainstRenvelia: Boolean
)
