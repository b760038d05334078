/*
 * Runs the scanning splash screen. On each start it goes straight into the app when HasDataCommand
 * reports data, sends the user to the connection-problem screen when offline, or otherwise starts
 * the presenter, which reports progress and text back through the View methods. Completion arrives
 * as local broadcasts, which the inner receiver turns into the presenter's finishSuccess or
 * finishError. The receiver registration, the presenter and a Firebase performance trace are set
 * up in onStart and torn down in onStop, so a scan runs only while the screen is visible.
 */
package com.renvelia.android.presentation.features.splash

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.appcompat.app.AppCompatActivity
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.eftimoff.androipathview.PathView
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.renvelia.android.R
import com.renvelia.android.domain.command.HasDataCommand
import com.renvelia.android.extension.isOnline
import com.renvelia.android.presentation.navigation.navigateToConnectionProblemActivity
import com.renvelia.android.presentation.navigation.navigateToRenveliaActivity

class ScanningSplashActivity : AppCompatActivity(), ScanningSplashContract.View {

    companion object {

        private const val TAG = "ScanningSplashActivity"

        fun getCallingIntent(context: Context, extras: Bundle?): Intent {
            val intent = Intent(context, ScanningSplashActivity::class.java)
            // Extras are optional; when null, the intent carries none.
            if (extras != null) {
                intent.putExtras(extras)
            }
            return intent
        }
    }

    /**
     * One lazily created instance is used for both registrations and the single unregister, so the
     * unregister removes exactly what was registered.
     */
    private val mRenveliaReceiver: RenveliaReceiver by lazy { RenveliaReceiver() }
    /**
     * The trace is named "ScanningSplashActivity_trace" and times each onStart-to-onStop span.
     */
    private val mTrace: Trace by lazy { FirebasePerformance.getInstance().newTrace(TAG + "_trace") }
    private val mPresenter: ScanningSplashContract.Presenter by lazy { ScanningSplashPresenter.build(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeStatusBarColor(R.color.primaryDark)
        }

        setupPathView()
    }

    override fun onStart() {
        super.onStart()
        mTrace.start()
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRenveliaReceiver,
                IntentFilter("com.renvelia.sdk_android.ACTION_HAS_BASIC_DATA_UPDATE")
        )
        // The same receiver is registered for a second action; the one unregisterReceiver call in
        // onStop removes both filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mRenveliaReceiver,
                IntentFilter("com.renvelia.sdk_android.ACTION_ENDED_UPDATE")
        )

        // Order matters: existing data wins even when offline, and the connectivity check only
        // decides between the error screen and a fresh scan.
        if (HasDataCommand().execute()) {
            navigateToRenvelia()
        } else if (!isOnline()) {
            navigateToErrorActivity()
        } else {
            // The presenter is started only in this branch, while onStop calls stop whichever
            // branch ran.
            mPresenter.start()
            updateText(R.string.start_scannig)
        }
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRenveliaReceiver)
        mPresenter.stop()
        mTrace.stop()
    }

    override fun updateProgress(percent: Float) {
        (findViewById(R.id.pv_renvelia) as PathView).setPercentage(percent)
        // This is an exact comparison, so the fill is applied only when progress is exactly 1f;
        // for example, 0.999f leaves the path unfilled.
        if (percent == 1f)
            (findViewById(R.id.pv_renvelia) as PathView).setFillAfter(true)
    }

    override fun updateText(msg: String) {
        val view = findViewById(R.id.tv_progress) as TextView
        view.text = msg
    }

    override fun updateText(msgID: Int) {
        updateText(resources.getString(msgID))
    }

    override fun navigateToRenvelia() {
        navigateToRenveliaActivity()
        finish()
    }

    override fun navigateToErrorActivity() {
        navigateToConnectionProblemActivity()
        finish()
    }

    override fun context(): Context {
        // Returns the activity's base context, not the activity itself.
        return baseContext
    }

    private fun setupPathView() {
        val view = findViewById(R.id.pv_renvelia) as PathView
        view.useNaturalColors()
        // The path animation waits 100 ms and then eases in and out.
        view.pathAnimator
                .delay(100)
                .interpolator(AccelerateDecelerateInterpolator())
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun changeStatusBarColor(statusBarColor: Int) {
        window.statusBarColor = ContextCompat.getColor(this, statusBarColor)
    }

    /**
     * It is an inner class so onReceive can read isFinishing and reach mPresenter.
     */
    private inner class RenveliaReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Basic data arriving always counts as success; an ended update succeeds only if
            // isSuccessful is true, and a missing extra counts as failure. Once either finish method
            // has closed the screen, a later broadcast is ignored.
            if (isFinishing) return
            if (intent.action == "com.renvelia.sdk_android.ACTION_HAS_BASIC_DATA_UPDATE") {
                mPresenter.finishSuccess()
            } else {
                if (intent.getBooleanExtra("isSuccessful", false))
                    mPresenter.finishSuccess()
                else
                    mPresenter.finishError()
            }
        }
    }

}
