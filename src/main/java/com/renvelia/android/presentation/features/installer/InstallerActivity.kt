/*
 * Shows the outcome of checking an APK passed in the launching intent's data and lets the user
 * install it, acting as the passive View half of a presenter pair. onCreate builds the presenter
 * from the intent URI and wires the retry and send buttons to it. The presenter then drives the
 * screen through the render, show and hide callbacks, which replace the skeleton placeholders with
 * the result icon and title. Permission results go back to the presenter only for this activity's
 * own request code. setupInstallButton styles and arms the install button, and install hands off
 * to the presenter and closes the activity.
 */
package com.renvelia.android.presentation.features.installer

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.omjoonkim.skeletonloadingview.SkeletonLoadingView

import com.renvelia.android.R
import com.renvelia.android.extension.getValue
import com.renvelia.android.extension.putValue

class InstallerActivity : AppCompatActivity(), InstallerContract.View {

    private lateinit var mPresenter: InstallerContract.Presenter

    private val bt_retry_request_permissions: View by lazy { findViewById(R.id.bt_retry_request_permissions) }
    private val bt_retry_check: View by lazy { findViewById(R.id.bt_retry_check) }
    private val bt_send: View by lazy { findViewById(R.id.bt_send) }
    private val bt_install: Button by lazy { findViewById(R.id.bt_install) }
    private val slv_iv_result: SkeletonLoadingView by lazy { findViewById(R.id.slv_iv_result) }
    private val slv_tv_result: SkeletonLoadingView by lazy { findViewById(R.id.slv_tv_result) }
    private val iv_result: ImageView by lazy { findViewById(R.id.iv_result) }
    private val tv_result: TextView by lazy { findViewById(R.id.tv_result) }
    private val tv_description: TextView by lazy { findViewById(R.id.tv_description) }
    private val iv_logo: ImageView by lazy { findViewById(R.id.iv_logo) }
    private val tv_nameapk: TextView by lazy { findViewById(R.id.tv_nameapk) }
    private val tv_packageapk: TextView by lazy { findViewById(R.id.tv_packageapk) }
    private val fl_detail: View by lazy { findViewById(R.id.fl_detail) }

    companion object {
        /**
         * Request code that links onRequestPermissionsResult back to requests made in
         * requestPermissions; results with any other code are ignored.
         */
        private const val PERMISSIONS_REQUEST = 123
        private const val TAG = "InstallerActivity"
        // Preference set to true once the user chose not to see the install warning again
        private const val HIDE_WARNING_DIALOG = "show_warning_dialog"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_installer)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.primaryDark)
        }

        // The presenter must exist before the click listeners below, because each listener calls
        // into it; intent.data is nullable and is passed on unchanged.
        mPresenter = InstallerPresenter.buildPresenter(this, intent.data)
        bt_retry_request_permissions.setOnClickListener { mPresenter.requestPermissions() }
        bt_retry_check.setOnClickListener { mPresenter.retryCheck() }
        bt_send.setOnClickListener { mPresenter.sendApkFile() }
    }

    override fun context(): Context {
        // Returns the base context rather than the activity itself; the !! throws if no base
        // context is attached.
        return this.baseContext!!
    }

    override fun requestPermissions(permissions: Array<String>) {
        // Below Android M nothing is requested here, so the presenter never receives a
        // requestPermissionsResult call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(permissions, PERMISSIONS_REQUEST)
        }
    }

    override fun renderIconResult(intDrawable: Int) {
        // Hides and stops only the icon placeholder; renderTitle handles the title placeholder
        // separately, so the two can finish at different times.
        slv_iv_result.visibility = View.GONE
        slv_iv_result.stop()
        iv_result.setImageDrawable(resources.getDrawable(intDrawable))
    }

    override fun hideSendButton() {
    }

    override fun showSendButton() {
    }

    override fun renderTitle(title: Int, color: Int) {
        slv_tv_result.visibility = View.GONE
        slv_tv_result.stop()

        tv_result.text = getString(title)
        // color is a color resource id that is resolved here; the contract defaults it to the
        // installer description color.
        tv_result.setTextColor(resources.getColor(color))
    }

    override fun renderDescription(description: Int) {
        tv_description.text = getString(description)
    }

    override fun renderAppIcon(drawable: Drawable) {
        iv_logo.setImageDrawable(drawable)
    }

    override fun renderNameApp(name: String) {
        tv_nameapk.text = name
    }

    override fun renderPackageApp(packageApp: String) {
        tv_packageapk.text = packageApp
    }

    override fun showDetails() {
        fl_detail.visibility = View.VISIBLE

    }

    override fun hideDetails() {
        fl_detail.visibility = View.GONE
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSIONS_REQUEST) {
            mPresenter.requestPermissionsResult(grantResults)
        }
    }

    override fun showRetryRequestPermissionsButton() {
        bt_retry_request_permissions.visibility = View.VISIBLE
    }

    override fun hideRetryRequestPermissionsButton() {
        bt_retry_request_permissions.visibility = View.GONE
    }

    override fun showRetryCheckButton() {
        bt_retry_check.visibility = View.VISIBLE
    }

    override fun hideRetryCheckButton() {
        bt_retry_check.visibility = View.GONE
    }

    /**
     * Sets the colors from the verdict, blue for goodware and red otherwise, and replaces any
     * earlier click listener, so a second call re-arms the button with the new verdict and dialog
     * text.
     */
    override fun setupInstallButton(isGoodware: Boolean, title: Int?, message: Int?) {
        val installButton = bt_install
        if (isGoodware) {
            installButton.setBackgroundResource(R.drawable.button_shape_no_fill_blue)
            installButton.setTextColor(installButton.resources.getColor(R.color.colorPrimary))
        } else {
            installButton.setBackgroundResource(R.drawable.button_shape_no_fill_red)
            installButton.setTextColor(installButton.resources.getColor(R.color.red))
        }
        installButton.setOnClickListener {
            // Installs at once for goodware, or when the stored flag says the warning was turned
            // off; while nothing is stored, the false default means a non-goodware install always
            // shows the dialog first.
            if (isGoodware || getValue(HIDE_WARNING_DIALOG, false)) {
                install()
            } else {
                createWarningInstallDialog(title, message).show()
            }
        }
    }

    /**
     * Inflates the layout that holds the opt-out checkbox; a null title or message leaves that
     * part of the dialog out.
     */
    private fun createWarningInstallDialog(title: Int?, message: Int?): AlertDialog {
        val v = View.inflate(this, R.layout.checkbox, null)
        val hideWarning = v.findViewById(R.id.checkbox) as CheckBox
        hideWarning.text = getString(R.string.not_show_warning_again)
        val builder = AlertDialog.Builder(this)
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
        // Only OK saves the checkbox choice and installs; Cancel or a dismissal leaves the flag
        // unchanged and installs nothing.
        builder.setPositiveButton(R.string.ok) { _, _ ->
            putValue(HIDE_WARNING_DIALOG, hideWarning.isChecked)
            install()
        }
        builder.setNegativeButton(R.string.cancel) { di, _ ->
            di.cancel()
        }
        builder.setCancelable(true)
        builder.setView(v)
        return builder.create()
    }

    /**
     * finish follows the presenter call directly, so the screen closes as soon as the install is
     * handed off.
     */
    fun install() {
        mPresenter.install()
        finish()
    }
}
