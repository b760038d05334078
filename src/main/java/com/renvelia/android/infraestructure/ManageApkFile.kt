/*
 * Wraps an APK reached through a Uri and exposes its package name, label and icon, all read from
 * the file path resolved from that Uri. The path is computed once, when the object is built. The
 * archive info, the parsed ApkFile and each exposed value are computed on first access and then
 * cached, and an absent name or package comes back as an empty string.
 */
package com.renvelia.android.infraestructure

import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import com.renvelia.android.infraestructure.util.FileUtils
import com.renvelia.android.infraestructure.util.ImageUtils
import com.renvelia.android.infraestructure.util.AppPackageUtils

import java.io.File

import net.dongliu.apk.parser.ApkFile

class ManageApkFile(private val context: Context, val uri: Uri) {
    val path: String = FileUtils.getRealPathFromUri(uri)

    private val apkFile: ApkFile by lazy {
        ApkFile(File(path))
    }

    /**
     * Null when no archive info is returned for the path, which leaves packageName as an empty
     * string.
     */
    private val applicationInfo: ApplicationInfo? by lazy {
        val packageManager = context.packageManager
        val packageInfo = AppPackageUtils.getPackageArchiveInfo(packageManager, path)
        packageInfo?.applicationInfo
    }

    val packageName: String by lazy {
        applicationInfo?.packageName ?: ""
    }

    val name: String by lazy {
        AppPackageUtils.getApplicationNameFromApkFilePackage(path) ?: ""
    }

    // Falls back to the icon parsed from the APK when no logo can be loaded
    val icon: Drawable? by lazy {
        AppPackageUtils.getLogo(context, path) ?: BitmapDrawable(context.resources, ImageUtils.getIcon(apkFile.use { it.iconFile }))
    }
}
