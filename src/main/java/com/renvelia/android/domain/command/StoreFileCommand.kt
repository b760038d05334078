/*
 * Runs the SDK's RequestAPKFileCommand for the given path, the same delegation that ApkFileCommand
 * performs, and returns its ApkSimplified unchanged.
 */
package com.renvelia.android.domain.command

import android.content.Context
import com.renvelia.sdk_android.domain.commands.RequestAPKFileCommand
import com.renvelia.sdk_android.domain.models.ApkSimplified

internal class StoreFileCommand(val context: Context, val path: String) : Command<ApkSimplified> {

    override fun execute(): ApkSimplified {
        return RequestAPKFileCommand(context, path).execute()
    }
}
