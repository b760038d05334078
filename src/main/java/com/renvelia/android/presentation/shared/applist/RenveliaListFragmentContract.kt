/*
 * Defines the two sides of the app list screen: View is what the fragment offers (loader start,
 * list updates, snackbars, uninstall) and Presenter is what the fragment calls in reply to its
 * lifecycle, loader results and swipes.
 */
package com.renvelia.android.presentation.shared.applist

import android.content.Context
import android.database.Cursor

import com.renvelia.android.domain.ApkToAdapter
import com.renvelia.sdk_android.domain.models.TypeApp

interface RenveliaListFragmentContract {
    interface View {
        fun uninstallApk(packageName: String)
        fun initLoader()
        /**
         * needToNotify defaults to false, so the host is told only when a caller asks for it.
         */
        fun setData(data: List<ApkToAdapter>?, needToNotify: Boolean = false)
        fun context(): Context
        fun showSnackbar(textId: Int)
        fun showSnackbar(text: String)
        fun showNotifyUpdateData(textId: Int, actionNameId: Int?, action: (android.view.View) -> Unit)
        fun showNotifyUpdateData(text: String, actionName: String?, action: (android.view.View) -> Unit)
    }

    interface Presenter {
        fun onStart()
        fun loadData(type: Int?)
        /**
         * oldSize is the adapter's item count before the new cursor arrives, and hadFakeData
         * defaults to false.
         */
        fun loadDataFinished(data: Cursor?, oldSize: Int, hadFakeData: Boolean = false)
        fun onSwiped(name: String, packageName: String, typeApp: TypeApp)
        fun approvedUninstall()
        fun reloadData()
    }
}
