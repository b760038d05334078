/*
 * Shows a connection-failure screen with a retry button. Each tap checks connectivity: when online
 * it opens the splash screen and finishes this one, and otherwise it shows a toast and stays put.
 * On Lollipop and later the status bar is tinted with primaryDark.
 */
package com.renvelia.android.presentation.features.splash

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import android.widget.Button
import com.renvelia.android.R
import com.renvelia.android.extension.isOnline
import com.renvelia.android.presentation.navigation.navigateToSplashActivity
import org.jetbrains.anko.toast

class ConnectionProblemActivity : AppCompatActivity() {

    companion object {

        private const val TAG = "ConnectionProblemActivity"

        fun getCallingIntent(context: Context): Intent {
            return Intent(context, ConnectionProblemActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fail_scan)

        // The version check matches the @RequiresApi on changeStatusBarColor, because
        // window.statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeStatusBarColor(R.color.primaryDark)
        }

        (findViewById(R.id.bt_retry) as Button).setOnClickListener {
            checkAndGo()
        }
    }

    private fun checkAndGo() {
        if (isOnline()) {
            goToScanningSplashActivity()
        } else {
            toast(R.string.problem_with_connection)
        }
    }

    private fun goToScanningSplashActivity() {
        navigateToSplashActivity()
        // Finishing here keeps this error screen from being left beneath the splash screen it just
        // opened.
        finish()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun changeStatusBarColor(statusBarColor: Int) {
        // getColor turns the resource id into a colour int; assigning the id itself would give an
        // unrelated colour.
        window.statusBarColor = ContextCompat.getColor(this, statusBarColor)
    }
}
