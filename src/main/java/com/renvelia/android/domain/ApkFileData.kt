/*
 * Carries an APK file's URI, package name, label and optional icon.
 */
package com.renvelia.android.domain

import android.graphics.drawable.Drawable
import android.net.Uri

data class ApkFileData(val uri: Uri, val packageName: String, val name: String, val icon: Drawable?)
