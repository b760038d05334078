/*
 * Holds the container's current GenericAnimation, launches its suspending run on the main
 * dispatcher, and lets reload stop it and build another of a new type.
 */
package com.renvelia.android.presentation.utils

import android.app.Activity
import android.view.View
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers.Main as UI

/**
 * Runs one of the cover animations in the container: 2 stars, 5 siren.
 */
class HandlerParticleAnimator(private val activity: Activity, private val container: View, type: Int) {

    private var animation: GenericAnimation = build(type)

    fun start() {
        if (animation.running) return
        // Captured so the coroutine runs this instance even if reload replaces the field first.
        val current = animation
        GlobalScope.launch(UI) { current.run() }
    }

    fun stop() {
        animation.stop()
    }

    fun reload(type: Int) {
        stop()
        animation = build(type)
    }

    private fun build(type: Int): GenericAnimation = when (type) {
        2 -> Stars(activity, container)
        else -> Sirena(activity, container)
    }
}
