/*
 * Returns detected APK entries from KProvider as a ready ArrayList, unlike the CursorLoader that
 * DetectedApksCommand returns.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider
import com.renvelia.sdk_android.domain.models.ApkItem

internal class DetectedApksListCommand : Command<ArrayList<ApkItem>> {
    override fun execute(): ArrayList<ApkItem> {
        return KProvider().getDetectedApksList()
    }
}
