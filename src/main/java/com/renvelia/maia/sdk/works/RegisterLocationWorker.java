package com.renvelia.maia.sdk.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import compat.AppContextRegistry;

import app.maia.ApiConfig;
import app.maia.SdkFeatures;

import errors.ApiException;
import errors.LocationException;

import app.report.LocationRecord;

import remote.ScanRepository;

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
        ApiConfig.ensureConfigured();
        final SdkFeatures loc = ApiConfig.features;

        final Map<String, Object> resultMap = new HashMap<>();

        // Feature 1: IP address
        if (loc.isEnabled(1)) {
            try {
                final ScanRepository client = this.repository;
                resultMap.put("ip_address", client.reportIp().getIpAddress());
            } catch (LocationException | IOException | ApiException e) {
                e.printStackTrace();
            }
        }

        // Feature 2: GPS location
        if (loc.isEnabled(2)) {
            try {
                ApiConfig.ensurePackageManager();
                AppContextRegistry.checkPermission(ApiConfig.context, "android.permission.ACCESS_FINE_LOCATION");
                final ScanRepository client = this.repository;
                LocationRecord location = client.reportLocation();
                // Stored as [latitude, longitude]. Each value passes through float, so about seven
                // significant digits survive.
                resultMap.put("gps_location", Data.convertPrimitiveDoubleArray(new double[] {
                        location.getLatitude().floatValue(), location.getLongitude().floatValue(),
                }));
            } catch (LocationException | IOException | ApiException e) {
                e.printStackTrace();
            }
        }

        final Data result = new Data(resultMap);
        Data.toByteArrayInternal(result);
        return Result.success(result);
    }
}
