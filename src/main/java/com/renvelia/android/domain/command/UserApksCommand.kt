/*
 * Returns the CursorLoader that a new KProvider builds for user APKs, for the caller to start.
 */
package com.renvelia.android.domain.command

import androidx.loader.content.CursorLoader
import com.renvelia.android.infraestructure.data.KProvider

internal class UserApksCommand : Command<CursorLoader> {

    override fun execute(): CursorLoader {
        return KProvider().getUserApks()
    }
}
