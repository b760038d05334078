/*
 * Applies one visibility change to a list of views together, each through its own
 * VisibilityAnimator built with the shared durations.
 */
package com.renvelia.android.presentation.utils

import android.view.View

/**
 * A VisibilityAnimator for several views at once.
 */
class GroupVisibilityAnimator(views: List<View>,
                              visibleDuration: Long = 500L,
                              invisibleDuration: Long = 500L) {

    /**
     * Built once from a new mapped list, so later changes to the passed list are not seen.
     */
    private val animators = views.map { VisibilityAnimator(it, visibleDuration, invisibleDuration) }

    fun setVisible() {
        animators.forEach { it.setVisible() }
    }

    fun setInvisible() {
        animators.forEach { it.setInvisible() }
    }
}
