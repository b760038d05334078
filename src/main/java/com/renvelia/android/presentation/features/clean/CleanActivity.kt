package com.renvelia.android.presentation.features.clean

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.google.android.material.appbar.CollapsingToolbarLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Button

import com.renvelia.android.R
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment
import com.renvelia.android.presentation.utils.changeText

/**
 * Activity that shows the malware found on the device and lets the user remove it.
 */
class CleanActivity : AppCompatActivity(), CleanContract.View, RenveliaListFragment.OnFragmentInteractionListener {

    /**
     * Built on first access with this activity as its view, so onStart, a button click or
     * onDestroy can be the first to create it.
     */
    private val mPresenter: CleanContract.Presenter by lazy { CleanPresenter.build(this) }

    /**
     *  Creates the activity
     */
    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clean)

        val toolbar : Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        val toolbarLayout : CollapsingToolbarLayout = findViewById(R.id.toolbar_layout)
        // A transparent expanded title means the title only shows once the toolbar collapses.
        toolbarLayout.setExpandedTitleColor(resources.getColor(android.R.color.transparent))
        // statusBarColor needs API 21. The SuppressLint above relies on this check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = ContextCompat.getColor(this, R.color.redDark)

        val btCleanAll : Button = findViewById(R.id.bt_clean_all)
        btCleanAll.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mPresenter.clearAllMalware()
            }
        })

        // The layout may not have a go-back button, so the listener is attached only when it is
        // found.
        val btGoBack : Button? = findViewById(R.id.bt_goback)
        btGoBack?.also {
            it.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        }
    }

    /**
     * Handles click on home button
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle the home button of the action bar
        return when (item.itemId){
            // The up button just closes this screen.
            android.R.id.home -> {
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     *  Starts the presenter when the activity starts
     */
    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    /**
     * Destroys presenter when destroying Activity
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    /**
     * Add a fragemnt to the UI
     */
    override fun addFragment(fragment: Pair<RenveliaListFragment, String>) {
        supportFragmentManager.beginTransaction().apply {
            try {
                // commit runs even if replace throws, and the exception still propagates. Reusing
                // a tag swaps out the fragment in the container.
                replace(R.id.container, fragment.first, fragment.second)
            } finally {
                commit()
            }
        }
    }

    /**
     * Updates the number of apks in the device
     * @param numOfApks Number of apks on the device
     */
    override fun renderNumApks(numOfApks: Int) {
        // For example, 42 apks gives "/ 42".
        val text = "/ $numOfApks"
        changeText(findViewById(R.id.tv_total_apk_count), findViewById(R.id.cl_layout), text)
    }

    /**
     * Updates the number of malware apks in the device
     * @param numOfMalware Number of malware apks on the device
     */
    override fun renderNumMalware(numOfMalware: Int) {
        changeText(findViewById(R.id.tv_malware_count), findViewById(R.id.cl_layout), numOfMalware.toString())
    }

    /**
     * Uninstalls all the apks listed in the current fragment
     */
    override fun uninstallAll() {
        (supportFragmentManager.fragments[0] as RenveliaListFragment).uninstallApks()
    }

    /**
     * Returns the main coordinator view of the screen
     */
    override val coordinatorView: CoordinatorLayout get() {
        // Throws if the layout has no coordinator view.
        return findViewById<CoordinatorLayout>(R.id.coordinator)!!
    }

    /**
     * Asks the presenter to update its data when the list changes
     */
    override fun onListUpdated() {
        // Counts and summary are refreshed through the presenter whenever the fragment reports a
        // list change.
        mPresenter.updateData()
    }

    /**
     * Updates the text of the summary text view
     * @param summary Text for the summary textview
     */
    override fun renderSummary(summary: Int) {
        // summary is a string resource id, not the text itself.
        changeText(findViewById(R.id.tv_clean_summary), findViewById(R.id.cl_layout), getString(summary))
    }

    /**
     * Shows the clean system view and hides the list
     */
    override fun renderCleanSystem() {
        // Nothing changes unless the success view exists. If it does, the list area is hidden and
        // the status bar goes back from redDark to colorPrimary.
        var successView = findViewById<View>(R.id.succes_clean)
        successView?.also {
            it.visibility = View.VISIBLE
            var coordinator = findViewById<CoordinatorLayout>(R.id.coordinator)
            coordinator?.also {
                it.visibility = View.GONE
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
            }
        }
    }

    companion object {
        /**
         * TAG for debugging
         */
        private const val TAG: String = "CleanActivity"

        /**
         * Builds an intent to call this activity
         * @param context        The context where the intend is called
         */
        fun getCallingIntent(context: Context) : Intent = Intent(context, CleanActivity::class.java)
    }
}
