package com.renvelia.android.presentation.features.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.renvelia.android.ui.about.AboutFragment

/**
 * Hosts the about screen.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, AboutFragment()).commit()
        }
    }

    companion object {
        fun getCallingItent(context: Context) = Intent(context, AboutActivity::class.java)
    }
}
