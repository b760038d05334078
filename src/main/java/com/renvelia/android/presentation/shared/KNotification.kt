/*
 * Posts a high-priority warning notification when an ApkItem is detected, unless the detection
 * preference, which defaults to true, is off. Sound and vibration are each turned on by their own
 * preference, and tapping the notification opens DetailsActivity for that package. The
 * notification channel is created before the builder is given CHANNEL_ID. Any exception raised
 * while building or posting is printed and swallowed, so the caller never learns that no
 * notification appeared.
 */
package com.renvelia.android.presentation.shared

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.core.app.NotificationCompat

import com.renvelia.android.R
import com.renvelia.android.extension.getValue
import com.renvelia.android.presentation.features.details.DetailsActivity
import com.renvelia.sdk_android.domain.models.ApkItem
import notifications.NotificationCallback
import notifications.NotificationCallback.CHANNEL_ID

/**
 * Notifications related to Renvelia events
 * specific tasks.
 */
object KNotification {
    private val TAG = KNotification::class.java.simpleName

    fun showDetection(context: Context, apkItem: ApkItem) {

        val notifDetection = context.getString(R.string.pref_new_message_notifications)
        val show = context.getValue(notifDetection, true)
        if (!show) {
            return
        }

        try {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating the channel first means CHANNEL_ID exists when notify runs; on Android 8
            // and later a notification posted to a missing channel is not shown.
            NotificationCallback.createChannel(context)
            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_renvelia)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_renvelia))
                .setContentTitle(context.getString(R.string.warning))
                .setContentText(context.getString(R.string.subtitle_notification_positive_detected, apkItem.app))
                .setAutoCancel(true)
                .setProgress(0, 0, false)
                .setPriority(Notification.PRIORITY_HIGH)


            // This Notification serves only to hold the defaults bitmask. With both preferences
            // true it becomes DEFAULT_SOUND or DEFAULT_VIBRATE; with both false it stays 0 and
            // neither default applies.
            val notification = Notification()
            if (context.getValue(context.getString(R.string.pref_sound), true)) {
                notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
            }
            if (context.getValue(context.getString(R.string.pref_vibrate), true)) {
                notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
            }

            builder.setDefaults(notification.defaults)


            val bundle = Bundle()
            bundle.putString("extra", apkItem.package_name)

            val intent = DetailsActivity.getCallingIntent(context, bundle)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // The request code comes from the sha256 hash, so each APK gets its own PendingIntent,
            // and FLAG_CANCEL_CURRENT replaces an earlier one with the same code so its extras are
            // current.
            val contentIntent = PendingIntent.getActivity(context, apkItem.sha256.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            builder.setContentIntent(contentIntent)
            // The id is the package name's hash, so a new detection for the same package replaces
            // its earlier notification rather than adding another.
            notificationManager.notify(apkItem.package_name.hashCode(), builder.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
