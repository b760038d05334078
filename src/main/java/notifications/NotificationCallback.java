/*
 * Posts the new-detections notification when a detection check reports new items. onNew creates
 * the channel if needed, builds an intent to MainActivity carrying a navigation action to the
 * applications list, and posts it under a fixed id. onCount only records the latest total.
 */
package notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.renvelia.android.R;

import listeners.DetectionListener;

/**
 * Posts notification 0 for new detections; tapping it opens the applications list through
 * MainActivity's nav_action extra.
 */
public class NotificationCallback implements DetectionListener {
    public static final String CHANNEL_ID = "detections";
    public final Context context;
    /**
     * Total from the latest onCount call.
     */
    public int count;

    public NotificationCallback(Context context) {
        // Keeping the application context means the listener does not hold on to the activity or
        // service it was created from.
        this.context = context.getApplicationContext();
    }

    /** The app's one channel for detections, which both programs post to. */
    public static void createChannel(Context context) {
        NotificationManagerCompat.from(context).createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(context.getString(R.string.notification_channel_detections)).build());
    }

    @Override
    public void onCount(int count) {
        this.count = count;
    }

    @Override
    public void onNew(int count, int newCount) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel first ensures it exists before posting; creating it again with the
        // same id does not add a second channel.
        createChannel(context);
        // The class is named as a string. NEW_TASK lets the activity start from a non-activity
        // context, and CLEAR_TOP reuses an existing MainActivity instead of stacking another one.
        Intent intent = new Intent().setClassName(context, "com.renvelia.android.activities.MainActivity")
                .putExtra("nav_action", R.id.action_home_to_applications)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, each call updates the same pending intent's
        // extras. FLAG_IMMUTABLE stops the receiver from changing the intent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 0 replaces the previous detection notification instead of adding another.
        // The title is the plural form for newCount, for example 3 new, while the text shows the
        // total count. Auto-cancel removes the notification when tapped.
        manager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_new_detections, newCount, newCount))
                .setContentText(context.getString(R.string.notification_detections_text, count))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
