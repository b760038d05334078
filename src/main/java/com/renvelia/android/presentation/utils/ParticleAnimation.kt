package com.renvelia.android.presentation.utils

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import com.plattysoft.leonids.ParticleSystem
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.jetbrains.anko.coroutines.experimental.POOL

/**
 * Class to handle particle effects animations
 */
internal abstract class ParticleAnimation : GenericAnimation() {
    override var running: Boolean = false

    internal var emitters: List<Pair<View, ParticleSystem>>? = null //Not a lazy because the emitters are rebuilt on every run

    companion object {
        val TAG = "Animation"
    }

    abstract override val act: Activity

    abstract override val container: View

    override suspend fun run() {
        Log.d(TAG, "run")
        running = true
        // Old emitters are cancelled on the UI thread (cancelling removes their views) and new ones
        // built on POOL; emitting waits for await and then runs in the caller's context.
        GlobalScope.async(POOL) {
            withContext(UI) { emitters?.forEach {
                // A zero fade-out makes old particles vanish at once instead of fading while the
                // new set starts.
                it.second.setFadeOut(0L, LinearInterpolator())
                it.second.cancel()
            } }

            // Rebuilt on every run, so a cancelled set is never restarted.
            emitters = setupEmitters()
            emitters
        }.await()?.forEach { emit(it.first, it.second) }

    }

    override fun stop() {
        Log.d(TAG, "run")
        emitters?.forEach { it.second.cancel() }
        running = false
    }

    abstract fun setupEmitters(): List<Pair<View, ParticleSystem>>

    abstract fun emit(view: View, particle: ParticleSystem)
}
