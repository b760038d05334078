/*
 * Decides whether the QR scanner may start and links the analyst account with the scanned code. On
 * API 23 and later it asks the view for camera permission; otherwise it loads the scanner
 * directly. A permission result either starts the scanner or shows an error and closes the screen.
 * linkDevice runs Renvelia.linkAnalystAccount off the main thread inside a main-thread coroutine,
 * shows progress, reports success or failure, and then closes the screen.
 */
package com.renvelia.android.presentation.features.settings.linkeranalyst

import android.Manifest
import android.os.Build
import android.util.Log

import com.renvelia.android.R
import com.renvelia.android.extension.hasPermissions
import com.renvelia.sdk_android.Renvelia

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class LinkerAnalystPresenter private constructor(val view: LinkerAnalystContract.View) : LinkerAnalystContract.Presenter {

    companion object {
        private const val TAG = "LinkerAnalystPresenter"

        private val NECESSARY_PERMISSIONS = arrayOf(
                Manifest.permission.CAMERA)

        fun buildPresenter(view: LinkerAnalystContract.View): LinkerAnalystPresenter {
            return LinkerAnalystPresenter(view)
        }
    }

    override fun requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.requestPermissions(NECESSARY_PERMISSIONS)
        } else {
            loadCamera()
        }
    }

    override fun requestPermissionsResult(grantResults: IntArray) {
        Log.d(TAG, "requestPermissionsResult")
        // The outcome depends on whether the context now holds every permission in
        // NECESSARY_PERMISSIONS; the raw grantResults array is not used.
        if (view.context().hasPermissions(NECESSARY_PERMISSIONS)) {
            loadCamera()
        } else {
            permissionsNotAllowed()
        }
    }

    private fun loadCamera() {
        Log.d(TAG, "loadCamera")
        view.loadZbarScanner()

    }

    /**
     * Without the camera the screen can do nothing, so it reports the error and finishes.
     */
    private fun permissionsNotAllowed() {
        view.showToast(R.string.request_permission_error)
        view.exit()
    }

    override fun linkDevice(code: String) {
        Log.d(TAG, "linkDevice")
        // Anko's reference wrapper lets the coroutine reach the view without holding it strongly
        // across the background call.
        val ref = view.asReference()
        GlobalScope.async(UI) {
            val context = ref().context()
            ref().showProgressBar()
            // bg runs the SDK call on a background thread, and await suspends the UI coroutine
            // until it returns a Boolean.
            val linked = bg {
                // Try to link the app with the code read from the scanned QR code
                Renvelia.linkAnalystAccount(context, code)
            }.await()
            if (!linked) {
                ref().showToast(R.string.problem_authenticate)
            } else {
                ref().showToast(R.string.congratulations_linked_device)
            }
            ref().hideProgressBar()

            // The screen closes after both success and failure, so another attempt means opening
            // it again.
            ref().exit()
        }
    }
}
