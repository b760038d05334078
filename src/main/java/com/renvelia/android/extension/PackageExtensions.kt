/*
 * Helpers that launch the system uninstall screen from an Activity or Fragment, look up metadata
 * for a permission, and check whether permissions are granted. The uninstall helpers return the
 * request code they passed to startActivityForResult, so the caller can match it in
 * onActivityResult.
 */
package com.renvelia.android.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.Uri
import android.os.Build
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat

private const val APP_UNINSTALLED_REQUEST = 1000

fun Activity.uninstallApp(packageName: String, requestId: Int = APP_UNINSTALLED_REQUEST): Int = requestId.run {
    val packageURI: Uri = Uri.parse("package:$packageName")
    val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
    // Asks the system to send the uninstall outcome back as an activity result.
    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
    startActivityForResult(uninstallIntent, this)
    this
}

fun Fragment.uninstallApp(packageName: String, requestId: Int = APP_UNINSTALLED_REQUEST): Int = requestId.run {
    val packageURI = Uri.parse("package:$packageName")
    val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
    uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
    startActivityForResult(uninstallIntent, this)
    this
}

/**
 * Returns null when the permission name is unknown to the package manager.
 */
fun Context.getPermissionInfo(permission: String): PermissionInfo? = try {
    packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * Below Android M, permissions are granted at install time, so this always returns true there; an
 * empty array also yields true.
 */
fun Context.hasPermissions(permissions: Array<String>): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) permissions.all { this.hasPermission(it) }
        else true

fun Context.hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
