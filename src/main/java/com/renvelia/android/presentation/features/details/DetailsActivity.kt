/*
 * Shows the details screen for one installed package. onCreate reads the package name from the
 * launching intent's "extra" string and passes it to the presenter. The presenter then pushes each
 * value back through the View methods below. The activity keeps no data of its own: each render,
 * show or hide call looks up its view by id and writes to it. Taps on the hash text and the
 * floating button go to the presenter. An uninstall started through uninstallApk comes back via
 * onActivityResult, which calls approvedUninstall.
 */
package com.renvelia.android.presentation.features.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.RequiresApi
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.renvelia.android.R
import com.renvelia.android.domain.KPermission
import com.renvelia.android.extension.uninstallApp

class DetailsActivity : AppCompatActivity(), DetailsContract.View {

    /**
     * Created on first use and kept for the activity's lifetime. buildPresenter gets this activity
     * as its View, so presenter callbacks land in the render methods below.
     */
    private val mPresenter: DetailsContract.Presenter by lazy {
        DetailsPresenter.buildPresenter(this)
    }

    companion object {
        private val TAG = "DetailsActivity"

        /**
         * The same code is passed to uninstallApp and checked in onActivityResult. Both places
         * must use this one value, or the result is ignored.
         */
        private val APP_UNINSTALLED_REQUEST = 1002

        /**
         * A null bundle gives an intent with no extras. onCreate expects a bundle whose "extra"
         * string holds the package name.
         */
        fun getCallingIntent(context: Context, extras: Bundle?): Intent {
            return Intent(context, DetailsActivity::class.java).apply {
                extras?.let {
                    putExtras(extras)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // With a transparent expanded title, the title text shows only once the toolbar has
        // collapsed.
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
                .setExpandedTitleColor(resources.getColor(android.R.color.transparent))

        // A missing "extra" key yields "", so loadData is skipped and the screen stays unfilled.
        // For example, "" has length 0, while "com.example.app" has length 15 and is loaded.
        intent.extras!!.getString("extra","").apply {
            if(length > 0){
                mPresenter.loadData(this)
            }
        }

        // No adapter is set here; renderPermissions attaches one when the presenter has the list.
        findViewById<RecyclerView>(R.id.rv_permissions).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DetailsActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }

        findViewById<TextView>(R.id.tv_sha256).setOnClickListener {
            // Copies whatever text renderSHA256 last set, read at tap time.
            mPresenter.copyHashToClipBoard(findViewById<TextView>(R.id.tv_sha256).text.toString())
        }

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            // The presenter decides what happens and may call uninstallApk back.
            mPresenter.onPressUninstallButton()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Finishes the activity and plays any shared-element return transition.
                supportFinishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        mPresenter.onStart()
    }

    override fun context(): Context {
        // Returns the base context rather than the activity itself.
        return baseContext!!
    }

    /**
     * window.statusBarColor exists only from Lollipop, so callers must check the API level before
     * calling this.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    override fun changeStatusBarColor(statusBarColor: Int) {
        window.statusBarColor = statusBarColor
    }

    override fun renderColorCover(cover: Int) {
        findViewById<ImageView>(R.id.cl_cover).setBackgroundColor(cover)
    }

    override fun renderToolbarColor(color: Int) {
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setBackgroundColor(color)
    }

    override fun renderContentScrimColor(color: Int) {
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).setContentScrimColor(color)
    }

    override fun renderDrawableCover(cover: Int) {
        findViewById<ImageView>(R.id.cl_cover).setImageDrawable(resources.getDrawable(cover))

    }

    override fun renderTitle(title: String) {
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = title
    }

    override fun renderLogo(logo: Drawable) {
        findViewById<ImageView>(R.id.iv_logo).setImageDrawable(logo)
    }

    /**
     * A null icon leaves any existing compound drawables in place. A non-null resource id is drawn
     * at the end of the text.
     */
    override fun renderName(name: String, icon: Int?) {
        findViewById<TextView>(R.id.tv_name).apply {
            text = name
            icon?.let {
                setCompoundDrawablesWithIntrinsicBounds(0,0,it,0)
            }

        }
    }

    override fun renderPackageName(packageName: String) {
        findViewById<TextView>(R.id.tv_package_name).text = packageName

    }

    override fun renderInstallationDate(installationDate: String) {
        findViewById<TextView>(R.id.tv_installation_date).text = installationDate
    }

    override fun renderLastUpdate(lastUpdate: String) {
        findViewById<TextView>(R.id.tv_last_update).text = lastUpdate
    }

    override fun renderSHA256(sha256: String) {
        findViewById<TextView>(R.id.tv_sha256).text = sha256
    }

    override fun renderSize(size: String) {
        findViewById<TextView>(R.id.tv_size).text = size
    }

    override fun showPermissions() {
        findViewById<TextView>(R.id.tv_permissions_label).visibility = View.VISIBLE
    }

    override fun hidePermissions() {
        findViewById<TextView>(R.id.tv_permissions_label).visibility = View.GONE
    }

    override fun renderPermissions(permissions: List<KPermission>) {
        findViewById<RecyclerView>(R.id.rv_permissions).apply {
            // Each call builds a new adapter and replaces any earlier list.
            adapter = PermissionsAdapter(permissions,this@DetailsActivity)
        }

    }

    override fun showSnackbar(text: String) {
        Snackbar.make(findViewById(R.id.ct_detail),text,Snackbar.LENGTH_LONG).show()
    }

    override fun uninstallApk(packageName: String) {
        // The outcome arrives in onActivityResult under APP_UNINSTALLED_REQUEST.
        uninstallApp(packageName, APP_UNINSTALLED_REQUEST)
    }

    override fun showUninstallButton() {
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
    }

    override fun hideUninstallButton() {
        findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG,"onActivityResult -> requestCode: $requestCode, resultCode: $resultCode")

        // Any result other than RESULT_CANCELED counts as approved, including RESULT_OK and custom
        // codes.
        if(requestCode == APP_UNINSTALLED_REQUEST && resultCode != Activity.RESULT_CANCELED) {
            mPresenter.approvedUninstall()

        }

    }

    /**
     * The presenter's onDestroy runs after super. The cover and logo drawables are then cleared so
     * the views drop their image references.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
        findViewById<ImageView>(R.id.cl_cover).setImageDrawable(null)
        findViewById<ImageView>(R.id.iv_logo).setImageDrawable(null)
        System.gc()
    }
}
