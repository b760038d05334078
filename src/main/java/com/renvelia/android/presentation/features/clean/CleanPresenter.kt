/*
 * Drives the clean screen. Construction creates the detected-apps list fragment and hands it to
 * the view. updateData counts all APKs and the list's positive entries off the main thread, then
 * renders the total and either the infected summary or a clean state. onStart and onDestroy start
 * and stop one performance trace, and clearAllMalware passes the request to the view.
 */
package com.renvelia.android.presentation.features.clean

import android.util.Log
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.renvelia.android.R
import com.renvelia.android.domain.command.GetNumApksCommand
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.async
import org.jetbrains.anko.coroutines.experimental.asReference
import org.jetbrains.anko.coroutines.experimental.bg

class CleanPresenter private constructor(val view: CleanContract.View) : CleanContract.Presenter {

    /**
     * Created lazily on first use, so onStart and onDestroy act on the same trace instance.
     */
    private val mTrace: Trace by lazy { FirebasePerformance.getInstance().newTrace("CleanPresenter_trace") }
    private lateinit var mFragment: RenveliaListFragment

    companion object {
        private val TAG = "CleanPresenter"
        fun build(view: CleanContract.View): CleanPresenter {
            return CleanPresenter(view);
        }
    }

    init {
        Log.d(TAG, "init")
        // Runs during construction, so the lateinit mFragment is set before any updateData reads
        // it.
        initFragment()
    }

    override fun onStart() {
        mTrace.start()
    }

    override fun onDestroy() {
        mTrace.stop()
    }

    override fun updateData() {
        Log.d(TAG, "updateData")
        setupSummary()
    }

    override fun clearAllMalware() {
        Log.d(TAG, "clearAllMalware")
        view.uninstallAll()
    }

    private fun setupSummary() {
        Log.d(TAG, "setupSummary")

        // The coroutine reaches the view only through this reference instead of capturing it
        // directly.
        val viewReference = view.asReference()
        GlobalScope.async(UI) {

            // Both background jobs start before either is awaited, so the two counts run
            // concurrently.
            val totalApps = bg { GetNumApksCommand().execute().toInt() }
            val infectedApps = bg {
                // A null list counts as 0; for example, three entries with two positive give 2.
                mFragment.listApks?.filter { it.isPositive }?.count()
                        ?: 0
            }

            val total = totalApps.await()
            // The total is rendered before waiting on the infected count, so it can appear first.
            viewReference().renderNumApks(total)

            val infected = infectedApps.await()
            Log.d(TAG, "infectedAPPs: $infected of $total")
            if (infected > 0) {
                viewReference().renderNumMalware(infected)
                viewReference().renderSummary(R.string.infected_applications)
            } else {
                viewReference().renderCleanSystem()
            }
        }
    }

    private fun initFragment() {
        mFragment = RenveliaListFragment.newInstance(RenveliaListFragment.DETECTED_APPS)
        view.addFragment(mFragment to "Malware")
    }
}
