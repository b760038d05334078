/*
 * Converts database records, cursors and Android permission metadata into the app's domain and
 * list models. Permission names are resolved through the context's PackageManager, and names it
 * cannot resolve become a KPermission built from the raw name. Apk items become either a full Apk,
 * which queries details of the installed package, or a lighter ApkToAdapter row whose icon and
 * colour are picked by detection state. Adapter rows can be reduced further to BasicApk pairs.
 * Several functions default their Context to the application instance, so callers can omit it.
 */
package com.renvelia.android.domain

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.database.Cursor
import android.util.Log

import com.renvelia.android.R
import com.renvelia.android.extension.getPermissionInfo
import com.renvelia.android.extension.firstUpperCase
import com.renvelia.android.extension.sizeString
import com.renvelia.android.extension.toDateString
import com.renvelia.android.infraestructure.ManageApkFile
import com.renvelia.android.infraestructure.util.AppPackageUtils
import com.renvelia.android.RenveliaApp as App
import com.renvelia.sdk_android.bd.RenveliaDbDataMapper
import com.renvelia.sdk_android.domain.models.ApkItem
import com.renvelia.sdk_android.domain.models.TypeApp

object DataMapper {

    private const val TAG = "DataMapper"

    /**
     * Resolves each name through convertToDomain(String) and keeps the input order, so an empty
     * input list yields an empty result.
     */
    fun convertPermissionsToDomain(
        permissions: List<String>,
        context: Context = App.instance
    ): List<KPermission> {
        val listKPermission = mutableListOf<KPermission>()
        permissions.forEach { perm ->
            convertToDomain(perm, context)?.let {
                listKPermission.add(it)
            }
        }

        return listKPermission
    }

    fun convertToDomain(
        permission: String,
        context: Context = App.instance
    ): KPermission {
        // When the lookup returns null, the KPermission is built with the name as both name and
        // label, and with empty package, group and description.
        val permissionInfo = context.getPermissionInfo(permission)
        return if (permissionInfo != null) {
            convertToDomain(
                permissionInfo = permissionInfo,
                context = context
            )
        } else {
            // Unknown permission: fall back to the raw permission name
            KPermission(permission, permission, "", "", "", 1)
        }
    }

    /**
     * The label has its first letter upper-cased, and when the permission has no description, its
     * name is used instead.
     */
    fun convertToDomain(
        permissionInfo: PermissionInfo,
        context: Context = App.instance
    ): KPermission {
        val packageManager = context.packageManager
        return KPermission(
            permissionInfo.name,
            permissionInfo.loadLabel(packageManager)?.toString()?.firstUpperCase(),
            permissionInfo.packageName,
            permissionInfo.group,
            permissionInfo.loadDescription(packageManager)?.toString() ?: permissionInfo.name,
            permissionInfo.protectionLevel
        )
    }

    fun convertToDomain(
        apkItem: ApkItem?,
        context: Context = App.instance
    ): Apk? {
        // A null item is logged and mapped to null rather than throwing.
        if (apkItem == null) {
            Log.d("convertToDomain", "is null")
            return null
        }
        // A NameNotFoundException from any package lookup below yields null. An unknown type
        // string makes TypeApp.valueOf throw, and that exception reaches the caller.
        return try {
            Apk(
                logo = AppPackageUtils.getLogo(context, apkItem.package_name)!!,
                name = apkItem.app,
                packageName = apkItem.package_name,
                type = TypeApp.valueOf(apkItem.type),
                isEnabled = AppPackageUtils.isEnabled(context, apkItem.package_name),
                isAnalyzed = apkItem.isAnalyzed,
                isPositive = apkItem.isDetected,
                is_marked_like_false_positive = apkItem.is_marked_like_false_positive,
                installationDate = AppPackageUtils.getInstallationDate(
                    context,
                    apkItem.package_name
                ).toDateString(),
                lastUpdate = apkItem.last_update.toDateString(),
                sha256 = apkItem.sha256,
                size = apkItem.getSizeString(),
                permissions = AppPackageUtils.getPermissions(
                    context,
                    apkItem.package_name
                )
            )
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @Suppress("SwallowedException")
    fun convertToAdapterDomain(cursor: Cursor?): ArrayList<ApkToAdapter> {
        val listApk = arrayListOf<ApkToAdapter>()
        cursor?.let {
            // The cursor is read from its first row for count rows and is not closed here. A null
            // or empty cursor yields an empty list.
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                try {
                    // A row whose package lookup throws NameNotFoundException is skipped. For
                    // example, three rows with one failing give a list of two.
                    convertToAdapterDomain(RenveliaDbDataMapper.convertApkToDomain(cursor)).let {
                        listApk.add(it)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                }
                // Advancing sits outside the try, so a skipped row still moves the cursor forward.
                cursor.moveToNext()
            }
        }
        return listApk
    }

    fun convertToAdapterDomain(
        apkItem: ApkItem,
        context: Context = App.instance
    ): ApkToAdapter {
        // The logo is left null, and only the enabled state queries the installed package.
        return ApkToAdapter(
            logo = null,
            name = apkItem.app,
            packageName = apkItem.package_name,
            type = TypeApp.valueOf(apkItem.type),
            isEnabled = AppPackageUtils.isEnabled(
                context,
                apkItem.package_name
            ),
            isPositive = apkItem.isDetected,
            icon = apkItem.getIcon(),
            color = apkItem.getColor(),
            isCheckedAgainstRenvelia = apkItem.is_checked_against_renvelia
        )
    }

    fun convertToDomain(manageApkFile: ManageApkFile): ApkFileData? {
        // Any exception while reading the file's properties is printed and mapped to null.
        return try {
            ApkFileData(
                manageApkFile.uri,
                manageApkFile.packageName,
                manageApkFile.name,
                manageApkFile.icon
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Produces one BasicApk per row, in the same order.
     */
    fun convertToDomain(apks: List<ApkToAdapter>): List<BasicApk> {
        return apks.map {
            convertToDomain(it)
        }
    }

    fun convertToDomain(apk: ApkToAdapter): BasicApk {
        return with(apk) {
            BasicApk(this.packageName, this.isPositive)
        }
    }

    /**
     * Detected items get the alarm drawable, and all others get the green check.
     */
    private fun ApkItem.getIcon(): Int {
        return if (this.isDetected)
            R.drawable.ic_alarm
        else
            R.drawable.ic_green_check
    }

    /**
     * The colour follows the same split, positive_apk when detected and stored_apk otherwise.
     */
    private fun ApkItem.getColor(): Int {
        return if (this.isDetected)
            R.color.positive_apk
        else
            R.color.stored_apk
    }

    private fun ApkItem.getSizeString(): String {
        // The imported sizeString extension on the size value.
        return this.size.sizeString
    }
}
