package com.renvelia.android.presentation.features.splash

import android.content.Context

/**
 * This specifies the contract between the view
 * and the presenter.
 */
interface ScanningSplashContract {
    /**
     * This represents the View in a MVP
     * for ScanningSplashActivity.
     */
    interface View {
        /**
         * The activity treats exactly 1f as complete.
         */
        fun updateProgress(percent : Float)
        fun updateText(msg : String)
        fun updateText(msgID: Int)
        fun navigateToRenvelia()
        fun navigateToErrorActivity()
        fun context(): Context
    }

    /**
     * This represents the Presenter in a MVP
     * for ScanningSplashActivity.
     */
    interface Presenter {
        fun start()
        /** Cancels what start began, as the screen stops; start runs again when it returns. */
        fun stop()
        /**
         * Called for either update broadcast; finishError is called only when an ended update is
         * not successful.
         */
        fun finishSuccess()
        fun finishError()
    }

}
