package notifications;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.renvelia.android.works.ShowDetectionNotificationsWorker;

import java.util.concurrent.TimeUnit;

import app.maia.ApiConfig;

/**
 * Schedules the periodic check that notifies new detections; one per process.
 */
public class NotificationScheduler {
    public static NotificationScheduler instance;

    public static final String WORK_NAME = "show_detection_notifications";

    public final Context context;
    public final SharedPreferences preferences;
    public int intervalSeconds;

    public NotificationScheduler(Context context) {
        this.context = context;
        this.preferences = ApiConfig.prefs();
    }

    /**
     * Runs the check every given number of seconds (WorkManager's least period is 15 minutes); 0
     * or less stops it.
     */
    public void scheduleUpdates(int seconds) {
        intervalSeconds = seconds;
        WorkManager workManager = WorkManager.getInstance(context);
        if (seconds <= 0) {
            workManager.cancelUniqueWork(WORK_NAME);
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                ShowDetectionNotificationsWorker.class, seconds, TimeUnit.SECONDS).build();
        workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request);
    }
}
