/*
 * Defines the two sides of the linking screen: the View exposes UI actions and a Context for the
 * presenter to call, and the Presenter receives scan results and permission events from the View.
 */
package com.renvelia.android.presentation.features.settings.linkeranalyst

import android.content.Context

interface LinkerAnalystContract {
    interface View {

        fun loadZbarScanner()

        fun showProgressBar()

        fun hideProgressBar()

        fun requestPermissions(permissions: Array<String>)

        fun exit()

        fun showToast(stringID: Int)

        fun context(): Context

    }

    interface Presenter {

        fun linkDevice(code: String)

        fun requestPermissions()

        fun requestPermissionsResult(grantResults: IntArray)

    }
}
