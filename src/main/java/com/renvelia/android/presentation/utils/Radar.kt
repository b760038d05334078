/*
 * Shows the radar drawable on the container's foreground image while playing the container's own
 * background frames. run looks up and caches the image on first use, then starts the frames, and
 * stop hides the image and stops them.
 */
package com.renvelia.android.presentation.utils

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import com.renvelia.android.R

/**
 * Radar animation: shows the radar drawable on the foreground image and animates the container background
 */
internal class Radar(
        override val act: Activity,
        override val container: View,
        override var running: Boolean = false) : GenericAnimation() {

    private var ivForeground: ImageView? = null

    /**
     * This is lazy, so the cast runs once, on the first run or stop. The container background must
     * be an AnimationDrawable, or the cast throws.
     */
    private val animation: AnimationDrawable by lazy { setupAnimation() }

    override suspend fun run() {
        running = true
        if (ivForeground == null) {
            ivForeground = container.findViewById(R.id.iv_foreground)
        }
        ivForeground!!.apply {
            setBackgroundResource(R.drawable.radar)
            visibility = View.VISIBLE
            // The qualifier is needed because, inside apply on the ImageView, a bare animation
            // would resolve to the view's own animation property.
            this@Radar.animation.start()
        }
    }

    override fun stop() {
        ivForeground?.visibility = View.INVISIBLE
        animation.stop()
        running = false
    }

    private fun setupAnimation(): AnimationDrawable {
        return container.background.apply {
            (this as AnimationDrawable).apply {
                setEnterFadeDuration(2000)
                setExitFadeDuration(2000)
            }
        } as AnimationDrawable
    }

}
