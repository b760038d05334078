/*
 * Marks the APK identified by the hash as detected via KProvider and returns the provider's
 * Boolean result.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider

internal class MarkDetectedApkCommand(private val hash: String) : Command<Boolean> {

    override fun execute(): Boolean {
        return KProvider().markDetectedApk(hash)
    }
}
