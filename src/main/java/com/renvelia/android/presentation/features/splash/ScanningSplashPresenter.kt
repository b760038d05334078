/*
 * Runs the scanning splash screen's progress display and its time limit. start launches two
 * coroutines on the main dispatcher and keeps them in jobs so that stop can cancel both. The first
 * walks the installed package names and updates the view's text and progress bar. The second
 * reports an error after a delay. Either finish method sets finished, which halts further loop
 * updates and keeps the timeout from firing.
 */
package com.renvelia.android.presentation.features.splash

import android.util.Log
import com.renvelia.android.R
import com.renvelia.sdk_android.tools.PackageUtils
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers.Main as UI
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.anko.coroutines.experimental.asReference

/**
 * The constructor is private, so instances come only from build in the companion object.
 */
class ScanningSplashPresenter private constructor(val view: ScanningSplashContract.View) : ScanningSplashContract.Presenter {

    /**
     * Set by either finish method and read by both coroutines; it is never reset.
     */
    private var finished: Boolean = false

    /** The progress loop and the timeout, cancelled by stop when the screen stops. */
    private val jobs = mutableListOf<Job>()

    /**
     * The progress loop is registered first, then the timeout, and both run until stop cancels
     * them.
     */
    override fun start() {
        updateProcess(view)
        setupTimeout()
    }

    override fun stop() {
        jobs.forEach { it.cancel() }
        jobs.clear()
    }

    override fun finishError() {
        Log.d(TAG, "finishError")
        finished = true
        view.updateProgress(1.0f)
        view.navigateToErrorActivity()
    }

    override fun finishSuccess() {
        Log.d(TAG, "finishSuccess")
        finished = true
        view.updateProgress(1.0f)
        view.updateText(R.string.sending_device_status)
        view.navigateToRenvelia()
    }

    private fun updateProcess(view: ScanningSplashContract.View) {
        // The loop reaches the view through this reference with viewReference() rather than
        // through the view captured directly.
        val viewReference = view.asReference()

        jobs += GlobalScope.launch(UI) {

            val installedPackageNames = PackageUtils.getInstalledApplicationPackageName()

            // Each package gets TIME_FOR_APK units, so three packages give 450.
            val totalProgress = TIME_FOR_APK * installedPackageNames.size

            // With 450 units this yields 45 steps (0, 10, …, 440), one millisecond apart.
            val progression = 0 until totalProgress step 10

            // Empty only when no packages are found, so the screen jumps straight to full
            // progress.
            if (progression.isEmpty()) {
                view.updateProgress(1.0f)
                view.updateText(R.string.sending_device_status)
                return@launch
            }

            for (step in progression) {

                // After a finish method runs, the remaining steps are still iterated but make no
                // updates.
                if (!finished) {
                    // Show the next package name every TIME_FOR_APK progress units
                    if (step % TIME_FOR_APK == 0 && (step / TIME_FOR_APK) < installedPackageNames.size) {
                        viewReference().updateText(installedPackageNames[step / TIME_FOR_APK])
                    }

                    // The last step gives 440 / 450 ≈ 0.98, which is why full progress is set
                    // after the loop.
                    var progressAsFloat = step.toFloat() / totalProgress
                    if (progressAsFloat >= 1.0f) {
                        progressAsFloat = 1.0f
                    }
                    viewReference().updateProgress(progressAsFloat)
                    delay(1)
                }
            }

            view.updateProgress(1.0f)
            view.updateText(R.string.sending_device_status)
        }
    }

    private fun setupTimeout() {
        jobs += GlobalScope.launch(UI) {
            // After TIMEOUT seconds (120) on screen, this reports an error only if neither finish
            // method has run.
            delay(TimeUnit.SECONDS.toMillis(TIMEOUT))
            if (!finished) {
                finishError()
            }
        }
    }

    companion object {

        fun build(view: ScanningSplashContract.View): ScanningSplashPresenter = ScanningSplashPresenter(view)

        private const val TAG = "ScanningSplashPresenter"
        private const val TIMEOUT: Long = 120
        /**
         * With a step of 10, each package name stays shown for 15 loop steps.
         */
        private const val TIME_FOR_APK = 150
    }
}
