package com.renvelia.android.domain.command

import android.support.v4.content.CursorLoader
import com.renvelia.android.infraestructure.data.KProvider

internal class SystemApksCommand : Command<CursorLoader> {

    /**
     * Returns a loader, not rows; the query happens when it runs.
     */
    override fun execute(): CursorLoader {
        return KProvider().getSystemApks()
    }
}
