package com.renvelia.android.presentation.utils

import android.app.Activity
import android.view.View

/**
 * An animation drawn in a container of an activity; run starts it, stop ends it.
 */
internal abstract class GenericAnimation {
    abstract val act: Activity

    abstract val container: View

    abstract var running: Boolean

    abstract suspend fun run()

    abstract fun stop()
}
