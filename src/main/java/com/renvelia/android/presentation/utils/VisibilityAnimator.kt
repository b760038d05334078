/*
 * Fades a view's alpha between 0 and 1 with two ValueAnimators, one for each direction, both 500
 * ms by default. A listener writes alpha only if the view is not already at that animator's
 * target, or if the opposite animator is running.
 */
package com.renvelia.android.presentation.utils

import android.animation.ValueAnimator
import android.view.View

class VisibilityAnimator(val view: View,
                         visibleDuration: Long = 500L,
                         invisibleDuration: Long = 500L) {

    private val invisibleAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = invisibleDuration
            addUpdateListener { animation ->
                if (view.alpha > 0f || visibleAnimator.isRunning) {
                    view.alpha = animation.animatedValue as Float
                }
            }
        }
    }

    private val visibleAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = visibleDuration
            addUpdateListener { animation ->
                if (view.alpha < 1f || invisibleAnimator.isRunning) {
                    view.alpha = animation.animatedValue as Float
                }
            }
        }
    }

    fun setInvisible() {
        invisibleAnimator.start()
    }

    fun setVisible() {
        visibleAnimator.start()
    }
}
