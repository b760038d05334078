/*
 * Looks up one APK record by package name through a new KProvider; the result may be null.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider
import com.renvelia.sdk_android.domain.models.ApkItem

internal class ApkCommand(val packageName: String) : Command<ApkItem?> {

    override fun execute(): ApkItem? = KProvider().getApk(packageName)
}
