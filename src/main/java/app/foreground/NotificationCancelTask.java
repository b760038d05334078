/*
 * Runnable that calls cancel with the stored notification id on the service's r field, on
 * whichever thread runs it.
 */
package app.foreground;

import androidx.work.impl.foreground.SystemForegroundService;

/**
 * 通知をキャンセルするタスク
 */
public class NotificationCancelTask implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;

    public NotificationCancelTask(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public void run() {
        service.r.cancel(notificationId);
    }
}
