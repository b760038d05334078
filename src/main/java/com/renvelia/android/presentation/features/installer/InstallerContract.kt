/*
 * Defines the two-way contract between the installer screen and its presenter: the View exposes
 * rendering and visibility hooks that the presenter drives, and the Presenter receives user
 * actions and permission results from the View.
 */
package com.renvelia.android.presentation.features.installer

import android.content.Context
import android.graphics.drawable.Drawable

import com.renvelia.android.R

interface InstallerContract {

    interface View {
        fun context(): Context

        fun requestPermissions(permissions: Array<String>)

        fun renderIconResult(intDrawable: Int)

        /**
         * When the presenter passes only a title, the text color falls back to the installer
         * description color.
         */
        fun renderTitle(title: Int, color: Int = R.color.installer_description)

        fun renderDescription(description: Int)

        fun renderAppIcon(drawable: Drawable)

        fun renderNameApp(name: String)

        fun renderPackageApp(packageApp: String)

        fun showSendButton()

        fun hideSendButton()

        fun showDetails()

        fun hideDetails()

        fun showRetryRequestPermissionsButton()

        fun hideRetryRequestPermissionsButton()

        fun showRetryCheckButton()

        fun hideRetryCheckButton()

        /**
         * title and message are string resource ids for the warning dialog; the activity reads
         * them only when isGoodware is false.
         */
        fun setupInstallButton(isGoodware: Boolean, title: Int? = null, message: Int? = null)
    }

    interface Presenter {
        fun requestPermissions()

        /**
         * Receives the raw grant results of the View's own permission request, already filtered by
         * request code.
         */
        fun requestPermissionsResult(grantResults: IntArray)

        fun retryCheck()

        fun sendApkFile()

        fun install()
    }
}
