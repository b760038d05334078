package com.renvelia.android.presentation.utils

import android.animation.ValueAnimator
import android.view.View

class VisibilityAnimator(val view: View,
                         visibleDuration: Long = 500L,
                         invisibleDuration: Long = 500L) {

    /**
     * Both animators are lazy because each listener reads the other's isRunning.
     */
    private val invisibleAnimator: ValueAnimator by lazy {
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.apply {
            duration = invisibleDuration
            addUpdateListener { a ->
                if (view.alpha > 0f || visibleAnimator.isRunning) {
                    view.alpha = a.animatedValue as Float
                }
            }
        }
    }

    private val visibleAnimator: ValueAnimator by lazy {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.apply {
            duration = visibleDuration
            addUpdateListener { a ->
                if (view.alpha < 1f || invisibleAnimator.isRunning) {
                    view.alpha = a.animatedValue as Float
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
