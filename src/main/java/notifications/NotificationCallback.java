package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvelia.android.R;

import listeners.DetectionListener;

/**
 * Posts notification 0 for new detections; tapping it opens the applications list through
 * MainActivity's nav_action extra.
 */
public class NotificationCallback implements DetectionListener {
    public static final String CHANNEL_ID = "detections";
    public final Context context;
    public int count;

    public NotificationCallback(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCount(int count) {
        this.count = count;
    }

    @Override
    public void onNew(int count, int newCount) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_detections), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent().setClassName(context, "com.renvelia.android.activities.MainActivity")
                .putExtra("nav_action", R.id.action_home_to_applications)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getResources().getQuantityString(R.plurals.notification_new_detections, newCount, newCount))
                .setContentText(context.getString(R.string.notification_detections_text, count))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
