package com.renvelia.android.domain

import android.graphics.drawable.Drawable

import com.renvelia.sdk_android.domain.models.TypeApp

/**
 * Details model of one installed app, with its dates and size already as text.
 */
data class Apk(
    val logo: Drawable,
    val name: String,
    val packageName: String,
    val type: TypeApp,
    val isEnabled: Boolean,
    val isAnalyzed: Boolean,
    val isPositive: Boolean,
    val is_marked_like_false_positive: Boolean,
    val installationDate: String,
    val lastUpdate: String,
    val sha256: String,
    val size: String,
    val permissions: List<String>
)
