/*
 * Schedules and runs a one-shot background job that uploads APK files the backend does not yet
 * hold. makeJob reads the upload preferences and builds a non-recurring job with a network
 * constraint and an optional charging constraint; it returns null when uploads are off. When the
 * job fires, onStartJob returns early until analysis has completed. Otherwise it starts a worker
 * thread that asks CheckStoredAPKsCommand which hashes are stored, maps each missing hash to a
 * package through the content provider, resolves that package's APK path and uploads it. The
 * thread calls jobFinished itself, because onStartJob returns true to say the work continues off
 * the main thread.
 */
package com.renvelia.sdk_android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.domain.commands.CheckStoredAPKsCommand;
import com.renvelia.sdk_android.domain.commands.UploadApkCommand;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.PackageUtils;
import com.renvelia.sdk_android.tools.TimeUtils;

import java.util.Map;

public class UploadApksJobService extends JobService {
    private static final String TAG = UploadApksJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Returning false tells the dispatcher that no work is pending, so the job ends without
        // running anything while analysis is incomplete.
        if (!UpdateJobService.isAnalysisCompleted(this)) {
            return false;
        }

        // The work runs on a new thread because onStartJob is called on the main thread, and
        // returning true keeps the job open until jobFinished is called.
        task(jobParameters).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the dispatcher to reschedule if the job is stopped before
        // jobFinished; the running thread is not interrupted.
        return true;
    }

    private Thread task(final JobParameters params) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "start task");

                // With no stored reports there is nothing to check, so the task only logs and then
                // finishes the job.
                if (!RenveliaDBUtils.hasReports(getBaseContext())) {
                    Log.e(TAG, getBaseContext().getString(R.string.error_not_data));
                } else {
                    CheckStoredAPKsCommand checkStoredAPKsCommand = new CheckStoredAPKsCommand(getApplicationContext());
                    // Keys are APK hashes, and only entries whose value is false are uploaded
                    // below.
                    Map<String, Boolean> hashes = checkStoredAPKsCommand.execute();
                    if (checkStoredAPKsCommand.getStatusCode().isSuccessful()) {

                        PackageManager packageManager = getBaseContext().getPackageManager();
                        for (String hash : hashes.keySet()) {
                            if (!hashes.get(hash)) {
                                try {
                                    // A NameNotFoundException from the path lookup skips only this
                                    // hash, and the loop goes on with the rest.
                                    String path = PackageUtils.getPathFromPackage(packageManager, getPackageWithHash(hash));
                                    new UploadApkCommand(getBaseContext(), path, hash).execute();
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "CheckStoredAPKsCommand ERROR");
                    }
                }
                Log.d(TAG, "stop task");
                // needsReschedule is false, so a failed check or upload in this run is not
                // retried; a new job has to be scheduled.
                jobFinished(params, false);
            }
        });
    }

    /**
     * Queries the hash-scoped provider URI for the package column and returns the first row's
     * value, or null when the cursor is null or empty.
     */
    private String getPackageWithHash(String hash) {
        String packageName = null;
        Uri uri = RenveliaContract.RenveliaEntry.contentUriWithHash(hash);
        String[] projection = new String[]{RenveliaContract.RenveliaEntry.COLUMN_PACKAGE_APK};

        final Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    // Index 0 is the only column in the projection.
                    packageName = cursor.getString(0);
                }
            } finally {
                // Closing in finally releases the cursor even if reading the row throws.
                cursor.close();
            }
        }
        return packageName;
    }

    /**
     * Reads the three upload preferences, falling back to the Renvelia defaults when a key is
     * unset, and delegates to the private builder.
     */
    public static Job makeJob(Context context, FirebaseJobDispatcher dispatcher) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return makeJob(dispatcher,
                sharedPreferences.getBoolean(Renvelia.ID_ALLOW_APKS_UPLOAD, Renvelia.DEFAULT_ALLOW_APKS_UPLOAD),
                sharedPreferences.getBoolean(Renvelia.ID_UPLOAD_ONLY_WITH_WIFI, Renvelia.DEFAULT_UPLOAD_ONLY_WITH_WIFI),
                sharedPreferences.getBoolean(Renvelia.ID_UPLOAD_ONLY_WHEN_IS_CHARGING, Renvelia.DEFAULT_UPLOAD_ONLY_WHEN_IS_CHARGING)
        );
    }

    private static Job makeJob(FirebaseJobDispatcher dispatcher, boolean allowUpload, boolean wifi, boolean charging) {
        Log.d(TAG, "makeJob");
        if (allowUpload) {

            // If the conversions use 60 and 3600, the window runs from 300 to 300 + 10800 = 11100
            // seconds after scheduling.
            int windowStart = TimeUtils.minutesToSeconds(5);
            int windowEnd = windowStart + TimeUtils.hoursToSeconds(3);
            Log.d(TAG, "next work start in: [" + windowStart + " - " + windowEnd + "]");

            int[] constraints;
            // The array length matches the constraint count: a network constraint always, plus
            // DEVICE_CHARGING when charging is required; wifi selects an unmetered network instead
            // of any network.
            if (charging) {
                constraints = new int[2];
                constraints[0] = wifi ? Constraint.ON_UNMETERED_NETWORK : Constraint.ON_ANY_NETWORK;
                constraints[1] = Constraint.DEVICE_CHARGING;
            } else {
                constraints = new int[1];
                constraints[0] = wifi ? Constraint.ON_UNMETERED_NETWORK : Constraint.ON_ANY_NETWORK;
            }

            // Because the job is non-recurring and setReplaceCurrent is false, scheduling again
            // while a job with this tag is pending keeps the pending one. FOREVER lifetime keeps
            // the job across reboots, and the exponential strategy applies when a reschedule is
            // requested.
            return dispatcher.newJobBuilder()
                    .setService(UploadApksJobService.class)
                    .setTag(UploadApksJobService.class.getSimpleName())
                    .setRecurring(false)
                    .setLifetime(Lifetime.FOREVER)
                    .setTrigger(Trigger.executionWindow(windowStart, windowEnd))
                    .setReplaceCurrent(false)
                    .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                    .setConstraints(constraints)
                    .build();
        } else {
            // Null means APK upload is disabled, so callers must check the result before
            // scheduling.
            return null;
        }

    }
}
