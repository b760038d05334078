package com.renvelia.maia.sdk.works;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import app.maia.ApiConfig;

import errors.ApiException;
import errors.HashComputationException;

import app.report.ApplicationHashInfo;

import app.scan.ApkUploader;
import app.scan.ScanRepository;

import java.io.File;
import java.io.IOException;

/**
 * Registers the newly installed package named in the "package_name" input. If registration does
 * not succeed, uploads the APK and registers again.
 */
public class NotifyApplicationInstallWorker extends MaiaWorker {
    public final ScanRepository repository;
    public final ApkUploader uploader;

    public NotifyApplicationInstallWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.repository = ScanRepository.getInstance();
        this.uploader = ApkUploader.getInstance();
    }

    @Override
    public Result performWork() throws ApiException, IOException {
        Data inputData = getInputData();
        String packageName = inputData.getString("package_name");

        try {
            // A true result ends the job without reading the package or uploading.
            if (repository.registerPackage(packageName)) return Result.success();

            ApiConfig.requireContext();
            final ApplicationInfo applicationInfo =
                    ApiConfig.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            final ApplicationHashInfo appInfo = new ApplicationHashInfo(applicationInfo);
            // The upload comes first so the second registration follows a stored APK. A second
            // refusal fails the job, as the API's other refusals do.
            uploader.uploadApk(appInfo.getApkHash(), new File(applicationInfo.publicSourceDir));
            if (repository.registerPackage(packageName)) return Result.success();
            return Result.failure(buildError("api").build());
        } catch (PackageManager.NameNotFoundException e) {
            return Result.failure(buildError("invalid_package").build());
        } catch (HashComputationException e) {
            return Result.failure(buildError("cannot_get_hash").build());
        }
    }
}
