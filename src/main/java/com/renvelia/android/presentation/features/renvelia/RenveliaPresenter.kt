/*
 * Drives a two-tab app-scanning screen. It creates one list fragment per TypeApp and hands them to
 * the view. It keeps a summary header (title, icon, count, tab colors, status bar) in step with
 * the APK counts those fragments hold. onStart and updatedData both call setupSummary, which
 * counts on background threads and redraws on the main thread. The mUpdatingSummary and
 * mLastUpdate fields persist across calls, so an overlapping update is skipped and unchanged
 * counts are redrawn at most about every MIN_SECONDS_BETWEEN seconds.
 */
package com.renvelia.android.presentation.features.renvelia

import android.os.Build
import android.util.Log
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.renvelia.android.R
import com.renvelia.android.extension.secondsFrom
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment
import com.renvelia.sdk_android.domain.models.TypeApp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.async
import org.jetbrains.anko.coroutines.experimental.Ref
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class RenveliaPresenter private constructor(val view: RenveliaContract.View) :
        RenveliaContract.Presenter {

    companion object {
        private val TAG = RenveliaPresenter::class.java.simpleName
        private val MIN_SECONDS_BETWEEN: Long = 5L
        /**
         * The constructor is private, so this factory is the only way to get a presenter.
         */
        fun build(view: RenveliaContract.View): RenveliaPresenter {

            return RenveliaPresenter(view)
        }
    }


    /**
     * Holds epoch milliseconds, written at the end of every setupSummary run that got past the
     * busy check, even when nothing was redrawn.
     */
    private var mLastUpdate: Long = 0

    private var mNumApks: Int = 0
    /**
     * Starts at -1, which no real count can equal. This makes isNewInfo true on the first run, and
     * it makes either transition animation fire once on that run.
     */
    private var mNumPositives: Int = -1
    /**
     * Only read and written inside the main-dispatcher coroutine. A second update arriving while
     * one is suspended on await sees true and does nothing.
     */
    private var mUpdatingSummary: Boolean = false

    private val mTrace: Trace by lazy {
        FirebasePerformance.getInstance().newTrace("RenveliaPresenter_trace")
    }

    /**
     * Cache of the fragments given to the view; both count helpers iterate it.
     */
    private val mFragments = HashMap<TypeApp, RenveliaListFragment>()

    init {
        Log.d(TAG, "init")
        // Runs at construction, so every TypeApp has a fragment before the first setupSummary
        // counts them.
        initFragments()
    }

    override fun onStart() {
        Log.d(TAG, "onStart")
        setupSummary()
        mTrace.start()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        mTrace.stop()
    }

    override fun tabSelected(position: Int) {
        val tab = TypeApp.getType(position)
        changeFragment(tab)
    }

    override fun updatedData() {
        Log.d(TAG, "updatedData:: Nos llegan datos, Actualizamos summary")
        setupSummary()
    }

    private fun initFragments() {
        // Each fragment is registered under its enum name, the same string changeFragment later
        // sends to the view.
        view.addFragments(TypeApp.values().map { getFragment(it) to it.name })
    }

    private fun getFragment(type: TypeApp): RenveliaListFragment {
        if (mFragments.containsKey(type).not()) {
            mFragments[type] = RenveliaListFragment.newInstance(type.ordinal)
        }
        // Not null here, because the key was inserted just above if it was missing.
        return mFragments[type]!!
    }


    private fun setupSummary() {
        Log.d(TAG, "setupSummary")
        // Anko's Ref keeps only a weak hold on the view, so the coroutine does not keep it alive.
        val viewRef: Ref<RenveliaContract.View> = view.asReference()
        GlobalScope.async(UI) {
            Log.d(TAG, "Han pasado: ${mLastUpdate.secondsFrom()}")
            Log.d(TAG, "isUpdating: $mUpdatingSummary")
            if (mUpdatingSummary.not()) {
                try {
                    mUpdatingSummary = true
                    // Both counts are started before either is awaited, so they run concurrently
                    // off the main thread.
                    val newNumApks: Deferred<Int> = bg {
                        getNumTotalApks()
                    }
                    val newNumPositives: Deferred<Int> = bg {
                        getNumPositives()
                    }

                    val numApks = newNumApks.await()
                    val numPositives = newNumPositives.await()

                    // Example: if counts are unchanged (10 APKs, 0 positives) and only 3 seconds
                    // have passed, nothing is redrawn; at 5 seconds the same counts are rendered
                    // again.
                    if (isNewInfo(numApks, numPositives)
                            || mLastUpdate.secondsFrom() >= MIN_SECONDS_BETWEEN) {

                        // Captured before the fields are overwritten, so the animation choice
                        // below compares the old and new states.
                        val previousNumPositives = mNumPositives

                        mNumApks = numApks
                        mNumPositives = numPositives

                        val view = viewRef()
                        if (hasMalware(mNumPositives)) {

                            view.renderTitle(R.string.malware_detected)
                            view.renderImageSummary(R.drawable.ic_alert)
                            view.renderNumSummary(mNumPositives)
                            view.showSummaryButton()
                            view.renderTextSummary(R.string.infected_applications)

                            //region set bg Red tabs
                            view.setupTabLayout(
                                    R.color.tab_text_normal,

                                    R.color.tab_text_selected_malware,
                                    R.color.tab_indicator_selected_malware,

                                    R.string.user_apps to R.drawable.bg_user_apps_red,
                                    R.string.system_apps to R.drawable.bg_system_apps_red
                            )
                            // Status bar coloring is only requested on Lollipop or newer.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                view.changeStatusBarColor(R.color.red)
                            }
                            //endregion

                            if (previousNumPositives <= 0) {
                                startAnimation(true)
                            }

                        } else {

                            view.renderTitle(R.string.app_name)
                            view.renderImageSummary(R.mipmap.ic_launcher)
                            if (mNumApks > 0) {
                                view.renderNumSummary(mNumApks)
                            }
                            view.hideSummaryButton()
                            view.renderTextSummary(R.string.applications_detected)

                            //region set bg Blue tabs
                            view.setupTabLayout(
                                    R.color.tab_text_normal,

                                    R.color.tab_text_selected_good,
                                    R.color.tab_indicator_selected_good,

                                    R.string.user_apps to R.drawable.bg_user_apps_blue,
                                    R.string.system_apps to R.drawable.bg_system_apps_blue
                            )

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                view.changeStatusBarColor(R.color.primaryDark)
                            }
                            //endregion

                            if (previousNumPositives != 0) {
                                startAnimation(false)
                            }
                        }

                    }

                } finally {
                    // Reset in finally so that a failed await cannot leave the flag stuck, which
                    // would block all later summaries.
                    mUpdatingSummary = false
                    mLastUpdate = System.currentTimeMillis()
                }
            }
        }
    }


    /**
     * Compares against the fields before setupSummary overwrites them.
     */
    private fun isNewInfo(newNumApks: Int, newNumPositives: Int): Boolean =
            mNumApks != newNumApks || mNumPositives != newNumPositives


    private fun changeFragment(type: TypeApp = TypeApp.USER_APP) {
        view.changeFragment(type.name)
    }

    /**
     * Obtenemos el numero de apks que tienen malware
     */
    private fun getNumPositives(): Int {
        // Sums the isPositive APKs of each fragment. A fragment whose listApks is null adds 0.
        return mFragments.keys.map { type ->
            mFragments[type]?.let {

                it.listApks?.let {

                    return@let it.count {
                        it.isPositive
                    }

                }
            } ?: 0
        }.sum()

    }


    /**
     * Obtenemos el numero total de apks que hay entre user y system
     */
    private fun getNumTotalApks(): Int {
        // Sums the list sizes across all cached fragments, counting a null listApks as 0.
        return mFragments.keys.map { type ->
            mFragments[type]?.let {
                return@let it.listApks?.size ?: 0
            } ?: 0
        }.sum()
    }


    /**
     * Picks the malware or the normal background animation list, with the numeric argument fixed
     * per case.
     */
    internal fun startAnimation(isMalware: Boolean) {
        Log.d(TAG, "startAnimation: malware? $isMalware")
        if (isMalware) {
            view.renderBackgroundAnimation(5, R.drawable.background_malware_animation_list)
        } else {
            view.renderBackgroundAnimation(2, R.drawable.background_animation_list)
        }
    }

    /**
     * Only counts strictly above 0 mean malware, so the initial -1 takes the clean branch.
     */
    private fun hasMalware(positives: Int) = positives > 0

}
