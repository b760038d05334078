package com.renvelia.android.works;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.maia.ApiConfig;

import errors.AlreadyUploadedException;
import errors.ApiException;
import errors.HashComputationException;

import app.scan.ApkUploader;

import app.report.ApplicationHashInfo;

import uploads.AppSummary;
import uploads.UploadRecordStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the file behind the "uri" input and saves a local record when the upload succeeds or the
 * server already has it. Every result carries "filename", and failures also carry an "error" code.
 */
public class UploadMyAppWorker extends Worker {
    public final ApkUploader uploader;
    public final UploadRecordStore uploadRecords;

    public UploadMyAppWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams
    ) {
        super(context, workerParams);

        this.uploader = ApkUploader.getInstance();

        // Creates the shared record store the first time any worker is built; later workers reuse
        // it.
        if (UploadRecordStore.instance == null) {
            UploadRecordStore.instance = new UploadRecordStore();
        }

        this.uploadRecords = UploadRecordStore.instance;
    }

    /**
     * For content URIs, prefers the display name, then the title, skipping null or empty values.
     * Unreadable columns, a null or empty cursor, and non-content schemes all fall back to the
     * last path segment. The URI must have a scheme.
     */
    public static String getFileName(Uri uri, ContentResolver resolver) {
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = resolver.query(
                    uri,
                    new String[] {
                        "_display_name",
                        "title"
                    },
                    null,
                    null,
                    null
            )) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = null;
                    String title = null;

                    try {
                        name = cursor.getString(0);
                    } catch (Exception ignored) {}

                    try {
                        title = cursor.getString(1);
                    } catch (Exception ignored) {}

                    if (name != null && !name.isEmpty()) {
                        return name;
                    }

                    if (title != null && !title.isEmpty()) {
                        return title;
                    }
                }
            }
        }

        return uri.getLastPathSegment();
    }

    @NonNull
    @Override
    public Worker.Result doWork() {
        Data inputData = getInputData();
        Uri uri = Uri.parse(inputData.getString("uri"));
        ContentResolver contentResolver = getApplicationContext().getContentResolver();
        String filename = UploadMyAppWorker.getFileName(uri, contentResolver);

        // Failing before hashing means nothing is read from the URI, and the caller gets
        // "not_registered".
        if (!ApiConfig.isInitialized()) {
            ApiConfig.setApplicationContext(getApplicationContext());
            if (!ApiConfig.hasStoredConfig()) {
                Map<String, Object> failureMap = new HashMap<>();
                failureMap.put(
                        "error",
                        "not_registered"
                );
                failureMap.put("filename", filename);
                // Serialising here throws if the payload exceeds the WorkManager data size limit,
                // so an oversized result fails now rather than later.
                final Data failureData = new Data.Builder().putAll(failureMap).build();
                return Worker.Result.failure(failureData);
            }
            ApiConfig.loadDeviceConfig();
        }

        String sha256Hex;

        try {
            // A missing file is wrapped so it is reported as "sha256", the same code as a hash
            // failure.
            try {
                sha256Hex = ApplicationHashInfo.sha256Hex(contentResolver.openInputStream(uri));
            } catch (FileNotFoundException e) {
                throw new HashComputationException(e);
            }
        } catch (HashComputationException e) {
            e.printStackTrace();
            Map<String, Object> failureMap = new HashMap<>();
            failureMap.put(
                    "error",
                    "sha256"
            );
            failureMap.put("filename", filename);
            final Data failureData = new Data.Builder().putAll(failureMap).build();
            return Worker.Result.failure(failureData);
        }

        // Built once so both success paths save the same hash, name and timestamp.
        AppSummary record = new AppSummary(sha256Hex, filename, new Date());

        try {
            uploader.uploadApkFromUri(sha256Hex, uri, contentResolver);
            // The record is saved only after the upload call returns without throwing.
            this.uploadRecords.save(record);

            Map<String, Object> successMap = new HashMap<>();
            successMap.put("already_uploaded", false);
            successMap.put("filename", filename);
            final Data successData = new Data.Builder().putAll(successMap).build();
            return Worker.Result.success(successData);
        } catch (AlreadyUploadedException e) {
            // The server already holding the file still counts as success, with already_uploaded
            // set to true.
            this.uploadRecords.save(record);

            Map<String, Object> successMap = new HashMap<>();
            successMap.put("already_uploaded", true);
            successMap.put("filename", filename);
            final Data successData = new Data.Builder().putAll(successMap).build();
            return Worker.Result.success(successData);
        } catch (ApiException e) {
            e.printStackTrace();
            Map<String, Object> failureMap = new HashMap<>();
            failureMap.put("error", "api");
            failureMap.put("filename", filename);
            final Data failureData = new Data.Builder().putAll(failureMap).build();
            return Worker.Result.failure(failureData);
        } catch (IOException e) {
            e.printStackTrace();
            Map<String, Object> failureMap = new HashMap<>();
            failureMap.put("error", "io");
            failureMap.put("filename", filename);
            final Data failureData = new Data.Builder().putAll(failureMap).build();
            return Worker.Result.failure(failureData);
        }
    }
}
