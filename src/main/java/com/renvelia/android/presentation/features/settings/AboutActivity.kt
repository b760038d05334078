package com.renvelia.android.presentation.features.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

import com.renvelia.android.R

/**
 * Shows the about page's layout: the version and the Terms and Privacy links. The device id
 * belongs to the current program's registration, which this program need not have.
 */
class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_about)
        findViewById<TextView>(R.id.txtVersion).text = getString(R.string.about_version, "3.5.0")
        findViewById<TextView>(R.id.btnTerms).setOnClickListener { open(R.string.about_terms_url) }
        findViewById<TextView>(R.id.btnPrivacy).setOnClickListener { open(R.string.about_privacy_url) }
    }

    private fun open(url: Int) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(url))))

    companion object {
        fun getCallingIntent(context: Context) = Intent(context, AboutActivity::class.java)
    }
}
