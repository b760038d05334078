/*
 * Makes rain from twelve emitter views in the container. Each run builds a fresh Leonids
 * ParticleSystem for every view with a randomly picked line drawable, and the base class then
 * starts each one emitting from its view's bottom edge.
 */
package com.renvelia.android.presentation.utils

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.renvelia.android.R
import com.plattysoft.leonids.ParticleSystem

/**
 * Rain particle animation
 */
internal data class Rain(
    override val act: Activity,
    override val container: View
) : ParticleAnimation() {

    private val numParticlesPerSecond = 2
    private val numParticles = 200
    private val timeToLive = 2000L
    /**
     * The views are looked up once and reused by every run, while the particle systems are rebuilt
     * each time.
     */
    private val views: List<View> by lazy {
        listOf(
            R.id.emiter_rain_1, R.id.emiter_rain_2, R.id.emiter_rain_3, R.id.emiter_rain_4,
            R.id.emiter_rain_5, R.id.emiter_rain_6, R.id.emiter_rain_7, R.id.emiter_rain_8,
            R.id.emiter_rain_9, R.id.emiter_rain_10, R.id.emiter_rain_11, R.id.emiter_rain_12
        ).map {
            container.findViewById<View>(it)
        }
    }

    private val drawables = arrayOf(
        R.drawable.line1,
        R.drawable.line2,
        R.drawable.line3,
        R.drawable.line4,
        R.drawable.line5
    )

    override fun setupEmitters() =
        views.map {
            // Each system holds up to 200 particles that live 2000 ms. Vertical speed is 0.05 to
            // 0.1, with extra acceleration of 0.00013 at angle 90.
            it to ParticleSystem(act, numParticles, getRandomLine(), timeToLive)
                .setScaleRange(0.05f, 0.3f)
                .setSpeedRange(0.01f, 0.035f)
                .setSpeedByComponentsRange(.0f, .0f, 0.05f, 0.1f)
                .setAcceleration(0.00013f, 90)
                .setFadeOut(200, AccelerateInterpolator())
        }

    override fun emit(view: View, particle: ParticleSystem) {
        // Particles start from the bottom edge of each emitter view, 2 per second.
        particle.emitWithGravity(view, Gravity.BOTTOM, numParticlesPerSecond)
    }

    private fun getRandomLine(): Int {
        // Math.random is in [0, 1), so the index stays from 0 to 4. For example, 0.73 times 5 is
        // 3.65, which gives line4.
        return drawables[(Math.random() * drawables.size).toInt()]
    }
}
