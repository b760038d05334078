/*
 * Opens the settings screen by putting a SettingsFragment into the window's content view.
 */
package com.renvelia.android.presentation.features.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the settings screen.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment, so replacing only on a
        // fresh start keeps that instance and its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment.newInstance()).commit()
        }
    }

    companion object {
        fun getCallingIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }
}
