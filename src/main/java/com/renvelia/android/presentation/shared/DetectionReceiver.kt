package com.renvelia.android.presentation.shared

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

import com.renvelia.android.domain.command.ApkFromHashCommand
import com.renvelia.sdk_android.Renvelia

/**
 * Hands the SDK's detection broadcast (the sha256 of the detected APK) to the detection notice.
 */
class DetectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        ApkFromHashCommand(intent.getStringExtra("sha256") ?: return).execute()?.let {
            KNotification.showDetection(context, it)
        }
    }

    companion object {
        /** The SDK sends the broadcast from this app's own process, so the receiver is registered at its start. */
        @JvmStatic
        fun register(context: Context) {
            ContextCompat.registerReceiver(context, DetectionReceiver(),
                    IntentFilter(Renvelia.MALWARE_DETECTED_RENVELIA), ContextCompat.RECEIVER_NOT_EXPORTED)
        }
    }
}
