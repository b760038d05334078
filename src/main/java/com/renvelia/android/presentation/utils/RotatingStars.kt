/*
 * Shows a stars drawable on the container's foreground image view and spins it one full turn
 * counterclockwise every 30 seconds, repeating until stopped. run caches the view after its first
 * lookup, makes it visible and starts the animation. stop hides the view and cancels that same
 * animation instance. The running flag is set at the start of run and cleared at the end of stop.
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

internal class RotatingStars(override val act: Activity,
                             override val container: View,
                             override var running: Boolean = false) : GenericAnimation() {
    companion object {
        private const val TAG = "RotatingStars"
        private const val PIVOT_X = 0.5f
        private const val PIVOT_Y = 0.5f
        private const val DEGREE = 360f
        private const val DURATION = 30000L
    }

    private var ivForeground: ImageView? = null

    /**
     * Built once on first use, so run and stop always share one instance; calling stop before run
     * builds it only to cancel it.
     */
    private val animation by lazy { setupAnimation() }

    override suspend fun run() {
        running = true
        ivForeground = ivForeground ?: container.findViewById(R.id.iv_foreground)
        ivForeground!!.run {
            setBackgroundResource(R.drawable.stars)
            visibility = View.VISIBLE
            Log.d(TAG, "animation == null:: ${animation == null}")
        }
        ivForeground!!.startAnimation(animation)
    }

    override fun stop() {
        ivForeground?.visibility = View.INVISIBLE
        animation.cancel()
        running = false
    }

    /**
     * Turns from 0 to -360 degrees around the view's centre; linear timing with RESTART keeps a
     * steady 12 degrees per second (360 / 30 s) with no pause between turns.
     */
    private fun setupAnimation() =
            RotateAnimation(0f, -DEGREE, Animation.RELATIVE_TO_SELF,
                    PIVOT_X, Animation.RELATIVE_TO_SELF, PIVOT_Y).apply {
                repeatCount = Animation.INFINITE
                repeatMode = Animation.RESTART
                duration = DURATION
                interpolator = LinearInterpolator()
            }

}
