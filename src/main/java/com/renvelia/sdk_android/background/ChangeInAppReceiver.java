/*
 * Forwards package install and removal broadcasts to ChangeInAppService, but only after the
 * analysis_completed preference is true. The package name is cut from the intent's data string and
 * passed to the service as an extra, together with the action.
 */
package com.renvelia.sdk_android.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class ChangeInAppReceiver extends BroadcastReceiver {
    private static final String TAG = ChangeInAppReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Defaults to false, so package events that arrive before the first analysis completes are
        // dropped.
        boolean analysisCompleted = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("analysis_completed", false);
        if (analysisCompleted && (intent != null) && (intent.getDataString() != null)
                && (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                || intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED))) {
            // Data string has the form "package:<name>"
            String packageName = intent.getDataString().split(":")[1];

            // Handing the work to a service keeps it out of onReceive, which runs on the main
            // thread.
            Intent service = new Intent(context, ChangeInAppService.class);
            service.putExtra("package", packageName);
            service.putExtra("action", intent.getAction());
            context.startService(service);
        }
    }
}
