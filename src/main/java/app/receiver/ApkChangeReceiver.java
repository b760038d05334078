/*
 * Turns a package-change broadcast into one queued worker job. An added-package action picks the
 * install worker; any other action, such as a removal, picks the uninstall worker, and both
 * receive the package name as input.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renvelia.maia.sdk.works.NotifyApplicationInstallWorker;
import com.renvelia.maia.sdk.works.NotifyApplicationUninstallWorker;

/**
 * Reports an installed or removed package to MAIA through its worker.
 */
public class ApkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // For a package:com.example.app data URI, the scheme-specific part is com.example.app.
        Data input = new Data.Builder().putString("package_name", intent.getData().getSchemeSpecificPart()).build();
        OneTimeWorkRequest.Builder request = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                ? new OneTimeWorkRequest.Builder(NotifyApplicationInstallWorker.class)
                : new OneTimeWorkRequest.Builder(NotifyApplicationUninstallWorker.class);
        WorkManager.getInstance(context).enqueue(request.setInputData(input).build());
    }
}
