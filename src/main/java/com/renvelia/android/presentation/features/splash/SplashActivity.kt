/*
 * Serves as the entry activity. It sets up crash reporting, then opens either the scanning splash
 * or the Renvelia activity, depending on first launch and stored data. It then finishes so it does
 * not stay behind the screen it opened.
 */
package com.renvelia.android.presentation.features.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.renvelia.android.domain.command.HasDataCommand
import com.renvelia.android.extension.isFirstLaunch
import com.renvelia.android.presentation.navigation.navigateToRenveliaActivity
import com.renvelia.android.presentation.navigation.navigateToScanningSplashActivity
import io.fabric.sdk.android.Fabric

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Crash reporting is started before any navigation runs.
        Fabric.with(this, Crashlytics())

        // A first launch or missing stored data goes through the scanning splash. Otherwise the
        // user goes straight to the Renvelia activity.
        if (isFirstLaunch() || !HasDataCommand().execute()) {
            navigateToScanningSplashActivity()
        } else {
            navigateToRenveliaActivity()
        }

        // Finishing here removes this activity from the back stack, so Back does not return to it.
        finish()
    }

    companion object {
        private val TAG = "SplashActivity"

        /**
         * Builds an explicit intent that other screens can use to start this activity.
         */
        fun getCallingIntent(context: Context) = Intent(context, SplashActivity::class.java)
    }

}
