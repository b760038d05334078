/*
 * Reads facts about installed apps and APK files through PackageManager and the APK parser
 * library: requested permissions and their protection levels, install and update times, logo,
 * enabled state, and archive labels or package names. Protection levels come from
 * getPermissionInfo and fall back to PROTECTION_NORMAL for permissions the system does not define.
 * protectionLevelToColor then maps them to color resource ids. The lookups marked with
 * NameNotFoundException throw for unknown packages, while getLogo, getPermissionInfo and the
 * archive readers return null instead.
 */
package com.renvelia.android.infraestructure.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.graphics.drawable.Drawable

import com.renvelia.android.R
import com.renvelia.sdk_android.tools.PackageUtils

import java.io.File
import java.io.IOException

import net.dongliu.apk.parser.ApkFile

object AppPackageUtils {

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPermissions(context: Context, packageName: String) : List<String> {
        val packageInfo = context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the app requests none, so callers get an empty list
        // rather than null.
        return packageInfo?.requestedPermissions?.map {it} ?: mutableListOf()
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getPermissionsWithProtectionLevel(context: Context, packageName: String)
            = getPermissions(context, packageName)
            .map { it to getProtectionLevel(context.packageManager, it) }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getLastUpdate(context: Context, packageName: String): Long
        = context.packageManager.getPackageInfo(packageName, 0).lastUpdateTime

    @Throws(PackageManager.NameNotFoundException::class)
    fun getInstallationDate(context: Context, packageName: String): Long
            = context.packageManager.getPackageInfo(packageName, 0).firstInstallTime

    fun getLogo(context: Context, packageName: String): Drawable? {
        return try {
            val appInfo = PackageUtils.getApplicationInfo(context.packageManager, packageName)
            // Falls back to the icon when the app declares no logo. Any exception, including an
            // unknown package, makes the result null.
            appInfo.loadLogo(context.packageManager) ?: appInfo.loadIcon(context.packageManager)
        } catch (e: Exception) {
            null
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun isEnabled(context: Context, packageName: String)
            = PackageUtils.getApplicationInfo(context.packageManager, packageName).enabled

    fun getPermissionInfo(pm: PackageManager, permission: String) : PermissionInfo? {
        return try {
            pm.getPermissionInfo(permission, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    fun getProtectionLevel(context: Context, permission: String) = getProtectionLevel(context.packageManager, permission)

    fun getProtectionLevel(pm: PackageManager, permission: String) : Int {
        // A permission the system does not define is treated as normal, so it ends up with the
        // normal color.
        return getPermissionInfo(pm, permission)?.protectionLevel ?: PermissionInfo.PROTECTION_NORMAL
    }

    fun protectionLevelToColor(pm: PackageManager, permission: String) : Int {
        return protectionLevelToColor(getProtectionLevel(pm, permission))
    }

    /** Returns the application name from the apk file given */
    @Throws(IOException::class)
    fun getApplicationNameFromApkFilePackage(apkFile: ApkFile): String? {
        val apkMeta = apkFile.apkMeta
        return apkMeta.label
    }

    fun getApplicationNameFromApkFilePackage(path: String): String? {
        val apkFile = ApkFile(File(path))
        // use closes the ApkFile even when reading the metadata throws. The IOException still
        // reaches the caller.
        return apkFile.use { getApplicationNameFromApkFilePackage(it) }
    }

    fun getPackageNameFromPath(pm: PackageManager, path: String): String? {
        return try {
            // The platform returns null for an unparsable archive, so this dereference throws and
            // the catch turns that into a null result.
            pm.getPackageArchiveInfo(path, 0).packageName
        } catch(e: Exception) {
            null
        }
    }

    /** Returns the package information found in the APK in a path */
    fun getPackageArchiveInfo(pm: PackageManager, path: String)
            = getPackageArchiveInfo(pm, path, 24063)

    /** Returns the package information found in the APK in a path */
    fun getPackageArchiveInfo(pm: PackageManager, path: String, flags: Int) : PackageInfo? {
        return try {
            pm.getPackageArchiveInfo(path, flags)
        } catch (e: Exception) {
            // A failure is logged and reported as null, matching the platform's own null for
            // archives it cannot read.
            e.printStackTrace(); null
        }
    }

    fun protectionLevelToColor(level: Int) : Int {
        val BASE_PERMISSION = PermissionInfo.PROTECTION_MASK_BASE
        // Only the base bits choose the branch, since flags such as PROTECTION_FLAG_VERIFIER lie
        // outside the mask. For example, PROTECTION_SIGNATURE combined with
        // PROTECTION_FLAG_VERIFIER still masks to PROTECTION_SIGNATURE.
        return when (level and BASE_PERMISSION) {
            PermissionInfo.PROTECTION_DANGEROUS ->
                R.color.infected_permission
            PermissionInfo.PROTECTION_SIGNATURE -> {
                // A signature permission is marked suspicious only when the verifier flag is also
                // set. A plain signature permission keeps the normal color.
                if (level and PermissionInfo.PROTECTION_FLAG_VERIFIER != 0) R.color.suspicious_permission
                else R.color.normal_permission
            }
            else -> R.color.normal_permission
        }
    }

}
