/*
 * Extension functions on Context and Activity that open the app's screens, each building its
 * Intent through the target activity's getCallingIntent and starting it at once. Detail navigation
 * puts a package name in a Bundle under the "extra" key and, where the platform allows, adds a
 * shared-element scene transition. Two further helpers hand work to other apps: one asks a package
 * installer to view an APK uri, the other opens the store listing for this app.
 */
package com.renvelia.android.presentation.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import android.view.View

import com.renvelia.android.presentation.features.clean.CleanActivity
import com.renvelia.android.presentation.features.details.DetailsActivity
import com.renvelia.android.presentation.features.renvelia.RenveliaActivity
import com.renvelia.android.presentation.features.settings.AboutActivity
import com.renvelia.android.presentation.features.settings.SettingsActivity
import com.renvelia.android.presentation.features.settings.linkeranalyst.LinkerAnalystActivity
import com.renvelia.android.presentation.features.splash.ConnectionProblemActivity
import com.renvelia.android.presentation.features.splash.ScanningSplashActivity
import com.renvelia.android.presentation.features.splash.SplashActivity

fun Context.navigateToSplashActivity() {
    startActivity(SplashActivity.getCallingIntent(this))
}

fun Context.navigateToScanningSplashActivity(extras: Bundle? = null) {
    startActivity(ScanningSplashActivity.getCallingIntent(this, extras))
}

fun Context.navigateToConnectionProblemActivity() {
    startActivity(ConnectionProblemActivity.getCallingIntent(this))
}

fun Context.navigateToRenveliaActivity(extras: Bundle? = null) {
    startActivity(RenveliaActivity.getCallingIntent(this, extras))
}

/**
 * Stores packageName under "extra", the same key KNotification uses for DetailsActivity, then
 * passes it to the Bundle overload so both entry points share the transition logic.
 */
fun Activity.navigateToDetailActivity(packageName: String, vararg sharedElements: Pair<View, String>) {

    val extras = Bundle()
    extras.putString("extra", packageName)

    navigateToDetailActivity(extras, *sharedElements)
}

fun Activity.navigateToDetailActivity(extras: Bundle,
                                      vararg sharedElements: Pair<View, String>) {
    // The intent is built from baseContext but started from this Activity, because the scene
    // transition options refer to views in this Activity's window.
    val intent = DetailsActivity.getCallingIntent(baseContext, extras)

    val bundle: Bundle?

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, *sharedElements)
        bundle = activityOptions.toBundle()

        startActivity(intent, bundle)
    } else {
        startActivity(intent)
    }
}

fun Activity.navigateToSettingsActivity() {
    startActivity(SettingsActivity.getCallingIntent(baseContext))
}

fun Activity.navigateToAboutActivity() {
    startActivity(AboutActivity.getCallingIntent(baseContext))
}

fun Activity.navigateToLinkerAnalystActivity() {
    startActivity(LinkerAnalystActivity.getCallingIntent(baseContext))
}

fun Activity.navigateToCleanActivity() {
    startActivity(CleanActivity.getCallingIntent(this))
}


/**
 * Assigning flags replaces any existing ones with FLAG_ACTIVITY_NEW_TASK, which lets a
 * non-Activity Context start the installer.
 */
fun Context.install(uri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.setDataAndType(uri, "application/vnd.android.package-archive")
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/**
 * Tries the market scheme first; if no activity handles it, startActivity throws
 * ActivityNotFoundException and the web store page opens instead. An exception from that second
 * call is not caught.
 */
fun Context.rateApp() {
    try {
        val rateIntent = newRateIntent("market://details")
        startActivity(rateIntent)
    } catch (e: ActivityNotFoundException) {
        // No store app available: fall back to the web store page
        startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
    }

}

private fun Context.newRateIntent(storeUrl: String): Intent {
    val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("$storeUrl?id=$packageName"))
    appStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
    return appStoreIntent
}
