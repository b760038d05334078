/*
 * Returns the count that KProvider's getNumPositives reports, as an Int.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider

internal class GetNumPositivesCommand : Command<Int> {

    override fun execute(): Int = KProvider().getNumPositives()
}
