package com.renvelia.android.presentation.utils

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView

/**
 * Plays the cover's animation list while the screen is resumed.
 */
class HandlerCoverAnimation(cover: ImageView, idCover: Int) {

    private val animation = cover.apply { setImageResource(idCover) }.drawable as AnimationDrawable

    fun onResume() {
        animation.start()
    }

    fun onPause() {
        animation.stop()
    }
}
