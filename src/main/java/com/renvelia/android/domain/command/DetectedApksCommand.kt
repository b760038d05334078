/*
 * Hands back the CursorLoader that a new KProvider builds for detected APKs, for the caller to
 * start.
 */
package com.renvelia.android.domain.command

import androidx.loader.content.CursorLoader
import com.renvelia.android.infraestructure.data.KProvider

internal class DetectedApksCommand : Command<CursorLoader> {

    override fun execute(): CursorLoader {
        return KProvider().getDetectedApks()
    }
}
