/*
 * Returns the CursorLoader that a new KProvider builds for its APK query.
 */
package com.renvelia.android.domain.command

import androidx.loader.content.CursorLoader
import com.renvelia.android.infraestructure.data.KProvider

internal class ApksCommand : Command<CursorLoader> {

    override fun execute(): CursorLoader = KProvider().getApks()
}
