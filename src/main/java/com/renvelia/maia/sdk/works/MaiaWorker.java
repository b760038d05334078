package com.renvelia.maia.sdk.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.maia.ApiConfig;

import errors.ApiException;
import errors.ThrottleException;

import java.io.IOException;

/**
 * Base worker whose doWork runs performWork and turns each exception into a failure with an
 * "error" code.
 */
public abstract class MaiaWorker extends Worker {
    public MaiaWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        // Runs before any subclass constructor body, so subclasses see the configuration
        // initialised.
        ApiConfig.setApplicationContext(context);
    }

    /**
     * Build a {@link Data.Builder} instance pre-populated with the specified error code as string.
     * @param code the error code
     * @return the builder object
     */
    public static Data.Builder buildError(String code) {
        return new Data.Builder()
                .putString("error", code);
    }

    /**
     * Do a workload. Rethrow any exceptions to the base class handler.
     * @return a WorkManager worker result
     * @see MaiaWorker#doWork()
     * @throws ApiException failed api request
     * @throws IOException something IO
     */
    public abstract Result performWork()
            throws ApiException, IOException;

    @NonNull
    @Override
    public Result doWork() {
        // Without configuration, no keys are loaded and the job fails with "not_initialized".
        if (!ApiConfig.hasStoredConfig()) {
            return Result.failure(buildError("not_initialized").build());
        }

        if (!ApiConfig.isInitialized()) {
            ApiConfig.loadDeviceConfig();
        }

        try {
            return performWork();
        } catch (IOException e) {
            return Result.failure(buildError("io").build());
        } catch (ThrottleException e) {
            return Result.failure(
                    buildError("throttle")
                            .putInt("retry_after", e.retryAfter != null ? e.retryAfter : 0)
                            .build()
            );
        } catch (ApiException e) {
            return Result.failure(buildError("api").build());
        } catch (Throwable e) {
            return Result.failure(buildError("other").build());
        }
    }
}
