package com.renvelia.android.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.maia.ApiConfig;

import errors.ApiException;

import app.scan.ScanRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import listeners.DetectionListener;

/**
 * Reads the detected hashes and installed names from the repository, reports the installed count,
 * then calls onNew when any installed name is missing from the detected list.
 */
public class ShowDetectionNotificationsWorker extends Worker {
    public final ScanRepository repository = ScanRepository.getInstance();
    public static DetectionListener listener = null;

    public ShowDetectionNotificationsWorker(Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    @NonNull
    public Result doWork() {
        // Configuration is set up lazily; an unconfigured device ends the job as failure before
        // any repository call.
        if (!ApiConfig.isInitialized()) {
            ApiConfig.setApplicationContext(getApplicationContext());
            if (!ApiConfig.hasStoredConfig()) {
                return Result.failure();
            }
            ApiConfig.loadDeviceConfig();
        }

        try {
            List<String> detected = repository.getHashConfig().getDetected();
            List<String> installed = repository.fetchNames();
            int installedCount = installed.size();

            // The static listener is read once into a local so the null check and the call see the
            // same object.
            DetectionListener countListener = listener;
            if (countListener != null) {
                countListener.onCount(installedCount);
            }

            // Keeps installed names absent from the detected list, and removeAll drops every
            // matching copy. Installed [a, b, c] with detected [b] gives 2.
            ArrayList<String> newNames = new ArrayList<>(installed);
            newNames.removeAll(detected);
            int newCount = newNames.size();

            if (newCount > 0) {
                DetectionListener newListener = listener;
                if (newListener != null) {
                    newListener.onNew(installedCount, newCount);
                }
            }

            return Result.success();
        } catch (IOException e) {
            e.printStackTrace();
            return Result.failure();
        } catch (ApiException e) {
            return Result.failure();
        }
    }
}
