package com.renvelia.maia.sdk.works;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import app.maia.ApiConfig;
import app.maia.SdkFeatures;

import errors.ApiException;
import errors.LocationException;

import app.report.LocationRecord;

import app.scan.ScanRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Each enabled feature is reported on its own. A failing feature is logged and its key left out,
 * and the job still succeeds, possibly with empty data.
 */
public class RegisterLocationWorker extends MaiaWorker {

    public final ScanRepository repository;

    public RegisterLocationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.repository = ScanRepository.getInstance();
    }

    @Override
    public Result performWork() {
        ApiConfig.requireInitialized();
        final SdkFeatures features = ApiConfig.features;

        final Map<String, Object> resultMap = new HashMap<>();

        // Feature 1: IP address
        if (features.hasGeolocationFlag(1)) {
            try {
                resultMap.put("ip_address", repository.reportIp().getIpAddress());
            } catch (LocationException | IOException | ApiException e) {
                e.printStackTrace();
            }
        }

        // Feature 2: GPS location
        if (features.hasGeolocationFlag(2)) {
            try {
                ApiConfig.requireContext();
                ContextCompat.checkSelfPermission(ApiConfig.appContext, Manifest.permission.ACCESS_FINE_LOCATION);
                LocationRecord location = repository.reportLocation();
                // Stored as [latitude, longitude]. Each value passes through float, so about seven
                // significant digits survive.
                resultMap.put("gps_location", (new double[] {
                        location.getLatitude().floatValue(), location.getLongitude().floatValue(),
                }));
            } catch (LocationException | IOException | ApiException e) {
                e.printStackTrace();
            }
        }

        final Data result = new Data.Builder().putAll(resultMap).build();
        return Result.success(result);
    }
}
