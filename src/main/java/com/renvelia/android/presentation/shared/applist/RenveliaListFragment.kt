/*
 * Shows one category of apps (system, user or detected) in a grid fed by a Cursor loader, using a
 * presenter in a view/presenter split. onCreateView builds the adapter and presenter and asks the
 * presenter to load data for the chosen type. initLoader starts or restarts the activity-level
 * loader keyed by mId, and onCreateLoader picks the command that supplies the loader.
 * onLoadFinished passes the cursor to the presenter, and setData is how a new list reaches the
 * adapter. Swipes and uninstall results go through the presenter and the host's
 * OnFragmentInteractionListener, which also supplies the view that snackbars attach to.
 */
package com.renvelia.android.presentation.shared.applist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.core.util.Pair
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.renvelia.android.R
import com.renvelia.android.domain.ApkToAdapter
import com.renvelia.android.domain.command.DetectedApksCommand
import com.renvelia.android.domain.command.SystemApksCommand
import com.renvelia.android.domain.command.UserApksCommand
import com.renvelia.android.extension.uninstallApp
import com.renvelia.android.presentation.navigation.navigateToDetailActivity
import com.renvelia.sdk_android.domain.models.TypeApp

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.async

import org.jetbrains.anko.coroutines.experimental.asReference

class RenveliaListFragment : Fragment(), LoaderManager.LoaderCallbacks<Cursor>, RenveliaListFragmentContract.View, OnItemListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener{

    companion object {
        private const val TAG = "RenveliaListFragment"
        /**
         * Bundle key for the app type passed to newInstance.
         */
        private const val ARG_TYPE = "${TAG}:type"
        /**
         * Loader ids are BASE_ID plus the type, so each type gets its own id within the activity's
         * loader manager; detected apps use 1000 + 1000 = 2000.
         */
        private const val BASE_ID = 1000
        /**
         * Request code 1001, shared by every uninstall started here and checked in
         * onActivityResult.
         */
        private const val APP_UNINSTALLED_REQUEST = BASE_ID + 1
        val SYSTEM_APPS = TypeApp.SYSTEM_APP.ordinal
        val USER_APPS = TypeApp.USER_APP.ordinal
        const val DETECTED_APPS = BASE_ID

        /**
         * The type should be SYSTEM_APPS, USER_APPS or DETECTED_APPS; any other value still loads
         * detected apps in onCreateLoader.
         */
        fun newInstance(type: Int) = RenveliaListFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
            }
        }
    }

    private var mId: Int = 0
    private var mSnackBarChangesDetected: Snackbar? = null
    private var mType = 0
    /**
     * Drag directions are ACTION_STATE_IDLE, which is 0, so rows cannot be dragged; they can only
     * be swiped left, and swipes are reported to onSwiped. The lazy delegate builds the helper
     * once for the fragment's lifetime.
     */
    private val itemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(RecyclerItemTouchHelper(ItemTouchHelper.ACTION_STATE_IDLE,
                ItemTouchHelper.LEFT, this))
    }
    private lateinit var mPresenter: RenveliaListFragmentContract.Presenter
    private lateinit var mAdapter: ApksAdapter
    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mType = it.getInt(ARG_TYPE)
            // Without arguments, mType and mId both stay 0.
            mId = BASE_ID + mType
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_renvelia, container, false)
        Log.d(TAG, "onCreateView")

        // Starts with no data; rows arrive later through setData or are cleared in onLoaderReset.
        mAdapter = ApksAdapter(null, this, 10)
        with(rootView.findViewById<RecyclerView>(R.id.rv_apps)) {
            layoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.num_of_columns))
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            adapter = mAdapter
            itemTouchHelper.attachToRecyclerView(this)
        }

        // A new presenter is built and loads data each time the view is recreated, not just once
        // per fragment.
        mPresenter = RenveliaListFragmentPresenter.buildPresenter(this).apply {
            loadData(mType)
        }

        return rootView
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart")
    }

    override fun onResume() {
        Log.d(TAG, "start")
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // If the host does not implement the listener, snackbars and list-update notifications are
        // silently skipped.
        if (context is OnFragmentInteractionListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        Log.d(TAG, "onLoadFinished")
        // The presenter also gets the adapter's current size and whether it is showing placeholder
        // rows, so it can compare them with the new cursor.
        mPresenter.loadDataFinished(data, mAdapter.itemCount, mAdapter.isFake())
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        Log.d(TAG, "onCreateLoader")
        // Only this fragment's own id is handled; any other id throws.
        val command = when (id) {
            mId -> {
                when (mType) {
                    SYSTEM_APPS -> SystemApksCommand()
                    USER_APPS -> UserApksCommand()
                    else -> DetectedApksCommand()
                }
            }
            else -> throw RuntimeException("Loader Not Implemented: $id")
        }
        return command.execute() as Loader<Cursor>
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        Log.d(TAG, "onLoaderReset")
        // Clears the adapter so it stops using the cursor the loader is releasing.
        mAdapter.updateData(null)
    }

    override fun initLoader() {
        Log.d(TAG, "initLoader")
        activity?.run {
            // The activity's loader manager is used, so an existing loader with this id is
            // restarted for a fresh query rather than reused as it is.
            if (supportLoaderManager.getLoader<Cursor>(mId) == null) {
                supportLoaderManager.initLoader(mId, null, this@RenveliaListFragment)
            } else {
                supportLoaderManager.restartLoader(mId, null, this@RenveliaListFragment)
            }
        }
    }

    override fun setData(data: List<ApkToAdapter>?, needToNotify: Boolean) {
        Log.d(TAG, "setDAta, size: ${data?.size ?: 0}")

        // Weak reference so the UI coroutine does not keep the fragment alive
        asReference().let {
            // Adapter and listener calls are made on the main dispatcher, so setData can be called
            // from any thread.
            GlobalScope.async(UI) {
                it().mAdapter.updateData(data)
                if (needToNotify) {
                    Log.d(TAG, "setData:: Nos llegan datos, avisamos al padre")
                    it().mListener?.onListUpdated()
                }
            }
        }
    }

    /**
     * Throws NullPointerException if called while the fragment is not attached.
     */
    override fun context(): Context = context!!

    override fun showSnackbar(textId: Int) {
        getString(textId)
                .also { showSnackbar(it) }
    }

    /**
     * Does nothing when there is no listener.
     */
    override fun showSnackbar(text: String) {
        mListener?.coordinatorView?.let { view ->
            Snackbar.make(view, text, Snackbar.LENGTH_LONG)
                    .show()
        }
    }

    override fun showNotifyUpdateData(textId: Int, actionNameId: Int?, action: (View) -> Unit) {
        val text = getString(textId)
        val actionName = actionNameId?.let { getString(it) }
        showNotifyUpdateData(text, actionName, action)
    }

    override fun showNotifyUpdateData(text: String, actionName: String?, action: (View) -> Unit) {
        // The snackbar is created once and reused, so only the first call's text is shown. If
        // there is no listener yet, nothing is created and the next call tries again.
        if (mSnackBarChangesDetected == null) {
            mSnackBarChangesDetected = mListener?.coordinatorView?.let { view ->
                Snackbar.make(view, text, Snackbar.LENGTH_INDEFINITE)
            }
        }
        mSnackBarChangesDetected?.run {
            // Each call with an action name replaces the previous action.
            if (actionName != null) {
                setAction(actionName, { view ->
                    action(view)
                })
            }
            // A snackbar already on screen is not shown again.
            if (!isShown) {
                show()
            }
        }
    }

    override fun uninstallApk(packageName: String) {
        uninstallApp(packageName, APP_UNINSTALLED_REQUEST)
    }

    override fun onClick(packageName: String, vararg sharedElements: Pair<View, String>) {
        activity?.navigateToDetailActivity(packageName, *sharedElements)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        // The cast assumes every swiped row comes from ApksAdapter; the host is told about the
        // change right away, without waiting for the presenter.
        with((viewHolder as ApksAdapter.ViewHolder)) {
            mPresenter.onSwiped(name, packageName, typeApp)
            mListener?.onListUpdated()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult -> requestCode: $requestCode, resultCode: $resultCode")
        if (requestCode == APP_UNINSTALLED_REQUEST) {
            // A cancelled uninstall makes the presenter reload data; any other result only
            // notifies the host.
            if (resultCode == Activity.RESULT_CANCELED) {
                mPresenter.reloadData()
            } else {
                mListener?.onListUpdated()
            }
        }
    }

    val listApks get() = mAdapter.apks

    fun uninstallApks() {
        // Starts one uninstall per listed app, all with the same request code, so each result is
        // handled the same way; does nothing while the adapter has no list.
        listApks?.forEach { uninstallApk(it.packageName) }
    }

    interface OnFragmentInteractionListener {
        fun onListUpdated()
        val coordinatorView: View
    }
}
