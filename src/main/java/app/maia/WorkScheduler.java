package app.maia;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkManager;

/**
 * Holds the WorkManager and builds work constraints from the MAIA features.
 */
public class WorkScheduler {
    /**
     * Unique work names, distinct from the tags ApiConfig.applyFeatures uses to cancel work.
     */
    static final String AUTO_REGISTER_LOCATION_WORK_NAME = "maia_auto_register_location";

    static final String AUTO_UPLOAD_WORK_NAME = "maia_work_auto_upload";

    public final WorkManager workManager;

    /**
     * With no upload flags the constraints require nothing. Used for both upload and location
     * work.
     */
    public final Constraints createConstraints(SdkFeatures features) {
        Constraints.Builder uploadConstraints = new Constraints.Builder();
        if (features.hasUploadRestriction(SdkFeatures.ALLOW_WIFI_UPLOAD)) {
            uploadConstraints.setRequiredNetworkType(NetworkType.UNMETERED);
        }

        if (features.hasUploadRestriction(SdkFeatures.ALLOW_CHARGING_UPLOAD)) {
            uploadConstraints.setRequiresCharging(true);
        }
        return uploadConstraints.build();
    }

    public WorkScheduler(Context context) {
        this.workManager = WorkManager.getInstance(context);
    }

}
