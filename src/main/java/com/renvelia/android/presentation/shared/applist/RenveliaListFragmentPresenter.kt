package com.renvelia.android.presentation.shared.applist

import android.database.Cursor
import android.util.Log
import com.renvelia.android.R
import com.renvelia.android.domain.ApkToAdapter
import com.renvelia.android.domain.DataMapper
import com.renvelia.sdk_android.domain.models.TypeApp

/**
 * Created only through buildPresenter. It keeps the last mapped list so it can be shown again
 * without another query.
 */
class RenveliaListFragmentPresenter private constructor(val view: RenveliaListFragmentContract.View): RenveliaListFragmentContract.Presenter {

    private var currentData: List<ApkToAdapter>? = null

    companion object {
        private const val TAG = "RenveliaListFragmentPr"

        fun buildPresenter(view: RenveliaListFragmentContract.View): RenveliaListFragmentPresenter {

            return RenveliaListFragmentPresenter(view)
        }
    }

    override fun loadData(type: Int?) {
        view.initLoader()
    }

    /**
     * Shows the last list again when the screen restarts. Nothing is shown before the first
     * loadDataFinished.
     */
    override fun onStart() {
        currentData?.let {
            view.setData(it)
        }
    }

    override fun loadDataFinished(data: Cursor?, oldSize: Int, hadFakeData: Boolean) {


        // A null cursor counts as zero items.
        val newSize = data?.let { data.count } ?: 0
        val newData = DataMapper.convertToAdapterDomain(data)

        Log.d(TAG, "loadDataFinished:: newSize: " + newSize + ", oldSize: " + oldSize)
        Log.d(TAG, "newData.size: " + newData.size)

        // Calculate positives for old data
        var oldPositivesCount = 0
        // Positives are counted on the list last passed here, while oldSize comes from the caller,
        // so the two can disagree.
        currentData?.forEach {
            if (it.isPositive)
                oldPositivesCount++
        }

        // Calculate positives for new data
        var newPositiveCount = 0
        newData.forEach {
            if (it.isPositive)
                newPositiveCount++
        }

        //      1- Did we have anything to show?
        //      ins = true
        if (oldSize == 0) {
            Log.d(TAG, "0")
        }
        //   2- Did we show fake data (when coming from a non scanned state for instance)
        //      ins = true
        else
        if (hadFakeData && (data?.let { data.count } ?: 0 > 0) ) {
            Log.d(TAG, "1")
        }
        //   3- Is the number of positives growing up
        //      ins = message
        else
            if (oldPositivesCount < newPositiveCount) { // Positives growing up!
                Log.d(TAG, "2")
        }
        //   4- No changes detected in our dataset
        //      ins =  false
        else

            if (currentData?.size == data?.count) {
                Log.d(TAG, "3")
        }
        //   5- No changes detected with our last dataset but not with the count
        //      ins = false
        else
        if (oldSize == newSize) {
            Log.d(TAG, "4")
        }
        //   6- We know something is running in background so is normal to see items decreasing while getting results
        //      ins = true
        else
            if (newSize == oldSize - 1) {
            Log.d(TAG, "5")
        }
        //   7- We know something is running in background so is normal to see items increasing while getting results
        //      ins = true
        else
            if (newSize == oldSize + 1) {
            Log.d(TAG, "6")
        }
        //   8- Inform about any remaining change (new item in the middle)
        //      ins = message
        else
            if (newSize > 0) {
            Log.d(TAG, "7")
        }

        // The checks run in this order and only the first match acts. For example, oldSize 10,
        // newSize 11, no new positives and a previous list of 10 skips the first five checks, so
        // the list is replaced at once. The size check below counts a null previous list and a
        // null cursor as equal.
        if (oldSize == 0) {
            view.setData(newData, true)
        }
        else
            if (hadFakeData && (data?.let { data.count } ?: 0 > 0) ) {
                view.setData(newData, true)
        }
        else
            if (oldPositivesCount < newPositiveCount) { // Positives growing up!
                // The new list appears only if the user taps refresh. currentData is still
                // replaced below, so the next comparison is against data the user may not have
                // seen.
                view.showNotifyUpdateData(R.string.changed_detected, R.string.refresh, {view.setData(newData, true)})
        }
        else
                if (currentData?.size == data?.count) {
                view.setData(newData)
        }
        else
            if (oldSize == newSize) {
                view.setData(newData)
        }
        else
                if (newSize == oldSize - 1) {
                view.setData(newData, true)
        }
        else
            if (newSize == oldSize + 1) {
                view.setData(newData, true)
        }
        else
            if (newSize > 0) {
                    view.showNotifyUpdateData(R.string.changed_detected, R.string.refresh, {view.setData(newData, true)})
        }
        else {
                // A larger list, or the placeholders, dropping to zero items.
                view.setData(newData, true)
        }


        // This runs on every path.
        currentData = newData;

    }

    /**
     * May pass null when nothing has loaded yet.
     */
    override fun reloadData() {
        Log.d(TAG, "reloadData")
        view.setData(currentData)
    }

    override fun onSwiped(name: String, packageName: String, typeApp: TypeApp) {
        when (typeApp) {
            TypeApp.USER_APP -> view.uninstallApk(packageName)

            TypeApp.SYSTEM_APP -> {
                view.showSnackbar(R.string.can_not_uninstall_system_application)
                // Redraws the list so a swiped system-app row comes back.
                reloadData()
            }

        }
    }

    override fun approvedUninstall() {
        view.showSnackbar(R.string.the_app_will_be_removed)
    }

}
