/*
 * Drives star particle effects from five emitter views in the container, using the Leonids
 * ParticleSystem. setupEmitters pairs each emitter view with its own system, and emit starts a
 * stream from that view. The ParticleAnimation base decides when these are called.
 */
package com.renvelia.android.presentation.utils

import android.app.Activity
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.renvelia.android.R
import com.plattysoft.leonids.ParticleSystem

internal data class Stars(override val act: Activity,
                          override val container: View) : ParticleAnimation() {
    private val numParticlesPerSecond = 20
    private val numParticles = 200
    private val timeToLive = 2000L
    /**
     * The views are looked up on first use rather than when the object is built.
     */
    private val views: List<View> by lazy {
        listOf(R.id.emiter_start_1, R.id.emiter_start_2, R.id.emiter_start_3, R.id.emiter_start_4, R.id.emiter_start_5)
                .map { container.findViewById<View>(it) }
    }

    private val drawables = arrayOf(R.drawable.star1, R.drawable.star2)

    /**
     * Each system holds at most 200 particles that live 2000 ms and fade during their last 200 ms.
     * Its star image is picked once, when the system is built.
     */
    override fun setupEmitters(): List<Pair<View, ParticleSystem>> =
            views.map { view ->
                Pair(view, ParticleSystem(act, numParticles, getRandomStar(), timeToLive).apply {
                    setScaleRange(0.1f, 0.5f)
                    setSpeedRange(0.1f, 0.25f)
                    setAcceleration(0.00013f, 90)
                    setFadeOut(200, AccelerateInterpolator())
                })
            }

    override fun emit(view: View, particle: ParticleSystem) {
        particle.emit(view, numParticlesPerSecond)
    }

    private fun getRandomStar(): Int {
        // Math.random() is in [0, 1), so with 2 drawables the index is always 0 or 1; for example
        // 0.7 × 2 = 1.4 becomes 1.
        val index = (Math.random() * drawables.size).toInt()
        return drawables[index]
    }
}
