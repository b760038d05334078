/*
 * Spins the siren drawable on the container's foreground image forever. run caches the image on
 * first use, shows it and starts a lazily built rotation, and stop hides the image and cancels
 * that rotation.
 */
package com.renvelia.android.presentation.utils

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.renvelia.android.R

/**
 * Siren animation: endlessly rotates the siren drawable on the foreground image
 */
internal class Sirena(override val act: Activity,
                      override val container: View,
                      override var running: Boolean = false) : GenericAnimation() {

    private var ivForeground: ImageView? = null

    /**
     * The rotation is built once and reused, so every run restarts the same RotateAnimation.
     */
    private val animation: Animation by lazy { setupAnimation() }

    companion object {
        private const val TAG = "Sirena"
        private const val PIVOT_X = 0.5f
        private const val PIVOT_Y = 0.5f
        private const val DEGREE = 360.0f
        private const val DURATION = 30000L
    }

    override suspend fun run() {
        running = true

        if(ivForeground == null) {
            ivForeground = container.findViewById(R.id.iv_foreground)
        }

        ivForeground!!.apply {
            setBackgroundResource(R.drawable.sirena)
            visibility = View.VISIBLE
            Log.d(TAG, "animation == null:: ${animation == null}")
            // The qualifier is needed because, inside apply on the ImageView, a bare animation
            // would resolve to the view's own animation property.
            startAnimation(this@Sirena.animation)
        }
    }

    override fun stop() {
        ivForeground?.visibility = View.INVISIBLE
        animation.cancel()
        running = false
    }

    /**
     * Turns from 0 to -360 degrees, counterclockwise, around the image centre. Linear timing over
     * 30000 ms gives a steady 12 degrees per second, and each cycle restarts at 0.
     */
    private fun setupAnimation(): RotateAnimation =
            RotateAnimation(0.0f, -DEGREE,
                    Animation.RELATIVE_TO_SELF, PIVOT_X,
                    Animation.RELATIVE_TO_SELF, PIVOT_Y).apply {
                repeatCount = Animation.INFINITE
                repeatMode = Animation.RESTART
                duration = DURATION
                interpolator = LinearInterpolator()
            }

}
