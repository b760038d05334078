package com.renvelia.maia.sdk.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import errors.HashComputationException;

import app.scan.ScanRepository;

import java.io.IOException;

/**
 * Removes the package named in the "package_name" input. An IOException reaches MaiaWorker and is
 * reported as "io".
 */
public class NotifyApplicationUninstallWorker extends MaiaWorker {
    public final ScanRepository repository;

    public NotifyApplicationUninstallWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.repository = ScanRepository.getInstance();
    }

    @Override
    public Result performWork() throws IOException {
        Data inputData = getInputData();
        String packageName = inputData.getString("package_name");

        try {
            repository.removePackage(packageName);
            return Result.success();
        } catch (HashComputationException e) {
            return Result.failure(buildError("cannot_get_hash").build());
        }
    }
}
