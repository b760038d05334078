/*
 * Runs a full-screen QR scanning screen that acts as the passive view for the linking presenter.
 * On creation it hands permission handling to the presenter. The presenter calls back into
 * requestPermissions or loadZbarScanner, and the system's permission answer returns to the
 * presenter through onRequestPermissionsResult. Each decoded scan goes to linkDevice, which drives
 * the progress dialog, toasts and exit through this class's view methods. The camera stops in
 * onStop and restarts in onRestart, but only once a scanner exists.
 */
package com.renvelia.android.presentation.features.settings.linkeranalyst

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager

import me.dm7.barcodescanner.zbar.Result
import me.dm7.barcodescanner.zbar.ZBarScannerView

import org.jetbrains.anko.toast

class LinkerAnalystActivity : AppCompatActivity(), LinkerAnalystContract.View {
    override fun showToast(stringID: Int) {
        toast(stringID)
    }

    private var mProgressDialog: ProgressDialog? = null
    /** Set once the scanner is shown; its camera runs only while the screen is started. */
    private var mScanner: ZBarScannerView? = null
    /**
     * Built on first use in onCreate, with this activity as its view.
     */
    private val mPresenter: LinkerAnalystContract.Presenter by lazy { LinkerAnalystPresenter.buildPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Full screen is set before any content view is installed.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mPresenter.requestPermissions()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart does not run on the first start, so the first camera start happens in
        // loadZbarScanner. If permission was never granted, mScanner stays null and nothing
        // restarts.
        mScanner?.startCamera()
    }

    override fun onStop() {
        super.onStop()
        mScanner?.stopCamera()
    }

    override fun requestPermissions(permissions: Array<String>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The platform permission request exists only from API 23. On older versions the
            // presenter loads the scanner directly instead of calling this.
            requestPermissions(permissions, PERMISSIONS_REQUEST)
        }
    }

    override fun loadZbarScanner() {
        Log.d(TAG, "loadZbarScanner")

        try {
            // Storing the view in mScanner lets onStop and onRestart control its camera.
            val mScannerView = ZBarScannerView(this).also { mScanner = it }
            setContentView(mScannerView)                // Set the scanner view as the content view
            mScannerView.setResultHandler(object : ZBarScannerView.ResultHandler {
                override fun handleResult(result: Result?) {
                    // Null results are ignored; only the decoded text is passed on for linking.
                    result?.let { mPresenter.linkDevice(it.contents) }
                }
            })
            mScannerView.startCamera()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showProgressBar() {
        mProgressDialog = ProgressDialog.show(this, "Linking", "Connecting with Renvelia")
    }

    override fun hideProgressBar() {
        // Does nothing if the dialog was never shown.
        mProgressDialog?.dismiss()
    }

    override fun exit() {
        finish()
    }

    override fun context(): Context {
        return baseContext
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST -> {
                // The presenter checks the real permission state instead of reading grantResults.
                mPresenter.requestPermissionsResult(grantResults)
                return
            }
            else -> {
                // Ignore all other requests.
            }
        }
    }

    companion object {
        private const val TAG = "LinkerAnalystActivity"
        /**
         * Marks this screen's camera request so the callback can tell it apart from other
         * requests.
         */
        private const val PERMISSIONS_REQUEST = 124

        fun getCallingIntent(context: Context): Intent {
            return Intent(context, LinkerAnalystActivity::class.java)
        }
    }
}
