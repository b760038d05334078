/*
 * Owns the WorkManager handle for uploads, enqueues a single upload job for an APK URI and turns a
 * WorkInfo of that job into a localized message. A caller passes a URI to upload, observes the
 * returned LiveData and hands each WorkInfo to getStatusMessage. The string keys used here are the
 * contract with the worker's input and output data.
 */
package com.renvelia.android.ui.uploadmyapp;

import android.app.Application;
import android.net.Uri;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.renvelia.android.R;
import com.renvelia.android.works.UploadMyAppWorker;

public class UploadMyAppViewModel extends AndroidViewModel
{
    public final WorkManager workManager;

    public UploadMyAppViewModel(Application application)
    {
        super(application);
        // Using the Application rather than an activity keeps the handle valid across
        // configuration changes.
        workManager = WorkManager.getInstance(getApplication());
    }

    public final String getString(int resourceId, Object... formatArgs)
    {
        return getApplication().getApplicationContext().getString(resourceId, formatArgs);
    }

    // Translates the result of the upload work into a String meant to be displayed in the UI.
    public String getStatusMessage(WorkInfo workInfo)
    {
        Data workOutput = workInfo.getOutputData();
        String filename = workOutput.getString("filename");
        String message;

        // Every state other than SUCCEEDED lands in the error branch; a RUNNING WorkInfo with
        // empty output, for instance, yields the unknown-error text, so callers should pass
        // finished work only.
        if (workInfo.getState() == WorkInfo.State.SUCCEEDED)
        {
            boolean alreadyUploaded = workOutput.getBoolean("already_uploaded", false);

            message = (alreadyUploaded)
                ? getString(R.string.uma_already_uploaded, filename)
                : getString(R.string.uma_successful_upload, filename);
        }
        else
        {
            // Work without an error code is treated as "other".
            String errorType = workOutput.getString("error");

            if (errorType == null)
            {
                errorType = "other";
            }

            // For example, error "sha256" gives the file-not-accessible text with the file name,
            // "io" gives the network text, and "other" or any unrecognized value gives the
            // unknown-error text.
            message = switch (errorType)
            {
                case "sha256" -> getString(R.string.uma_error_file_not_accessible, filename);
                case "io" -> getString(R.string.uma_error_network);
                default -> getString(R.string.uma_error_unknown);
            };
        }

        return message;
    }

    public LiveData<WorkInfo> upload(Uri uri)
    {
        // The worker gets the APK URI as input.
        Data workerInput = new Data.Builder()
            .putString("uri", uri.toString())
            .build();

        // The tag lets other code query or cancel this work by tag, separately from the unique
        // name used below.
        OneTimeWorkRequest uploadMyAppWorkRequest = new OneTimeWorkRequest.Builder(UploadMyAppWorker.class)
            .addTag("upload_my_app")
            .setInputData(workerInput)
            .build();

        // Start the worker, replacing any pending or running tasks first.
        workManager
            .beginUniqueWork("upload_my_app", ExistingWorkPolicy.REPLACE, uploadMyAppWorkRequest)
            .enqueue();

        // Looked up by this request's own ID, so the observer never sees a replaced earlier
        // request.
        return workManager.getWorkInfoByIdLiveData(uploadMyAppWorkRequest.getId());
    }
}
