/*
 * Defines the two sides of the package details screen. The Presenter receives the package name,
 * lifecycle calls and user actions. The View receives ready values to display: strings, color
 * ints, resource ids or a Drawable.
 */
package com.renvelia.android.presentation.features.details

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable

import com.renvelia.android.domain.KPermission

interface DetailsContract {
    interface View{
        fun context(): Context
        fun changeStatusBarColor(statusBarColor: Int)
        /**
         * Takes a color int, while renderDrawableCover takes a drawable resource id, though both
         * are typed Int.
         */
        fun renderColorCover(cover: Int)
        fun renderToolbarColor(color: Int)
        fun renderContentScrimColor(color: Int)
        fun renderDrawableCover(cover: Int)
        fun renderTitle(title: String)
        fun renderLogo(logo: Drawable)
        /**
         * The default null lets callers omit the icon. A non-null value is a drawable resource id.
         */
        fun renderName(name: String, icon: Int? = null)
        fun renderPackageName(packageName: String)
        fun renderInstallationDate(installationDate: String)
        fun renderLastUpdate(lastUpdate: String)
        fun renderSHA256(sha256: String)
        fun renderSize(size: String)
        fun showPermissions()
        fun hidePermissions()
        fun renderPermissions(permissions: List<KPermission>)
        fun showSnackbar(text: String)
        fun uninstallApk(packageName: String)
        fun showUninstallButton()
        fun hideUninstallButton()
    }

    interface Presenter{
        /**
         * Expected to be called with the package name before the View is filled.
         */
        fun loadData(packageName: String)
        val configureIntentShareActionProvider: Intent
        fun onDestroy()
        fun onStart()
        fun copyHashToClipBoard(hash: String)
        /**
         * Called once the uninstall screen returns with anything other than a cancelled result.
         */
        fun approvedUninstall()
        fun onPressUninstallButton()
    }
}
