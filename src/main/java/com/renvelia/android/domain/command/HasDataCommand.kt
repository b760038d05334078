/*
 * Asks a new KProvider whether it holds any data and returns its Boolean answer.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider

internal class HasDataCommand : Command<Boolean> {

    override fun execute(): Boolean {
        return KProvider().hasData()
    }
}
