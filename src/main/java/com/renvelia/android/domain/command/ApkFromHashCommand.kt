/*
 * Looks up a stored APK by its hash through a new KProvider created on each execute; the result is
 * nullable.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider
import com.renvelia.sdk_android.domain.models.ApkItem

internal class ApkFromHashCommand(private val hash: String) : Command<ApkItem?> {

    override fun execute(): ApkItem? {
        return KProvider().getApkFromHash(hash)
    }
}
