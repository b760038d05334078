/*
 * Returns the count of stored APKs that KProvider reports, as an Int.
 */
package com.renvelia.android.domain.command

import com.renvelia.android.infraestructure.data.KProvider

internal class GetNumApksCommand : Command<Int> {

    override fun execute(): Int = KProvider().getNumApks()
}
