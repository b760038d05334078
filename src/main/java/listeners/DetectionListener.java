package listeners;

/**
 * Told by ShowDetectionNotificationsWorker how many detections the server reported and how many
 * of them are new.
 */
public interface DetectionListener {
    void onCount(int count);

    void onNew(int count, int newCount);
}
