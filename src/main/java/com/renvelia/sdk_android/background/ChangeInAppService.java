/*
 * Handles one package change per intent on the IntentService worker thread. When another package
 * is removed, its row is deleted from the provider. Any other case, additions included, asks
 * RequestAPKCommand for the package's result, broadcasts the hash when the result is detected, and
 * schedules the APK upload job when the request returned c_OK. Device and installer data are then
 * refreshed for every intent, even one without the expected extras.
 */
package com.renvelia.sdk_android.background;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.renvelia.sdk_android.Renvelia;
import com.renvelia.sdk_android.UploadApksJobService;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.domain.commands.RequestAPKCommand;
import com.renvelia.sdk_android.domain.commands.UpdateDeviceCommand;
import com.renvelia.sdk_android.domain.commands.UpdateInstallersApksCommand;
import com.renvelia.sdk_android.domain.models.ApkItem;
import com.renvelia.sdk_android.tools.NetworkUtils;

public class ChangeInAppService extends IntentService{
    private static final String TAG = ChangeInAppService.class.getSimpleName();

    public ChangeInAppService() {
        super("ChangeInAppService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent.hasExtra("package") && intent.hasExtra("action")){
            String packageName = intent.getStringExtra("package");
            String action = intent.getStringExtra("action");

            // Removal of this app's own package falls through to the else branch, just as
            // additions do.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !packageName.equals(getApplication().getPackageName())) {

                Uri uri = RenveliaContract.RenveliaEntry.CONTENT_URI;
                // Rows are matched on the package column, which is unique in the table, so at most
                // one row is deleted.
                getContentResolver().delete(uri, RenveliaContract.RenveliaEntry.COLUMN_PACKAGE_APK + " = ?", new String[]{packageName});

            } else {
                RequestAPKCommand command = new RequestAPKCommand(getBaseContext(), packageName, true);
                ApkItem result = command.execute();
                // A null result is skipped, and only a detected item triggers the broadcast.
                if (result != null && result.isDetected()) {
                    sendBroadcast(result.getSha256());
                }

                if (command.getStatusCode() == NetworkUtils.Code.c_OK){
                    programUploadApkJobService();
                }
            }
        }

        // This runs whether or not the extras were present, and any exception is printed so it
        // does not escape the service.
        try {
            new UpdateDeviceCommand(this).execute();
            new UpdateInstallersApksCommand(this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an implicit broadcast with the MALWARE_DETECTED_RENVELIA action that carries the hash
     * under the sha256 extra.
     */
    private void sendBroadcast(String sha256) {
        Intent intent = new Intent();
        intent.setAction(Renvelia.MALWARE_DETECTED_RENVELIA);
        intent.putExtra("sha256", sha256);
        sendBroadcast(intent);
    }

    private void programUploadApkJobService() {
        // A fresh dispatcher is built on each call; mustSchedule throws instead of returning a
        // failure code when the job cannot be scheduled.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getBaseContext()));
        Job job = UploadApksJobService.makeJob(getBaseContext(), dispatcher);
        // makeJob returns null when APK upload is disabled
        if (job != null) {
            dispatcher.mustSchedule(job);
        }
    }
}
