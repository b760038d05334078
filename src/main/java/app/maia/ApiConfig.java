package app.maia;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import com.renvelia.maia.sdk.works.RegisterLocationWorker;
import com.renvelia.maia.sdk.works.UploadApksWorker;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.error.ConfigurationException;
import app.keys.ApiKeys;
import app.receiver.ApkChangeReceiver;

/**
 * Stores the configuration of MAIA, like keys or SDK features.
 */
public class ApiConfig {
    /**
     * These names must match the keys read in loadDeviceConfig and checked in hasStoredConfig.
     * Renaming one orphans data that is already stored.
     */
    static final String PREFS_API_URL_KEY = "maia_api_url";
    static final String PREFS_SDK_CLIENT_KEY = "maia_sdk_client_key";
    static final String PREFS_DEVICE_IDENTIFIER_KEY = "maia_device_identifier";

    public static ApiKeys apiKeys;

    /**
     * Currently applied SDK features.
     */
    public static SdkFeatures features;

    /**
     * The Android application's context.
     */
    public static Context appContext;

    /**
     * Name for the SharedPreferences file which will be
     * used to store information in appContext.
     */
    public static String prefsName;

    /**
     * Work schedule for periodical work
     *
     * @see #applyFeatures(SdkFeatures)
     */
    public static WorkScheduler scheduler;

    /**
     * Controls whether the package change receiver has been registered
     *
     * @see ApkChangeReceiver
     */
    public static boolean receiverRegistered = false;

    /**
     * The application's package manager.
     */
    public static PackageManager packageManager;

    /**
     * Throws if the application context has not been set.
     */
    public static void requireContext() {
        if (appContext == null) {
            throw new ConfigurationException("MAIA is not initialized. Please call setApplicationContext with an Android application context.");
        }
    }

    /**
     * Loads the SDK configuration from the shared preferences.
     */
    public static void loadDeviceConfig() {
        SharedPreferences prefs = prefs();
        // Missing entries give null fields, but apiKeys itself is non-null, so isInitialized
        // returns true even with nothing stored.
        ApiConfig.apiKeys = new ApiKeys(
                prefs.getString(PREFS_API_URL_KEY, null),
                prefs.getString(PREFS_SDK_CLIENT_KEY, null),
                prefs.getString(PREFS_DEVICE_IDENTIFIER_KEY, null)
        );
        SdkFeatures features = new SdkFeatures();
        // Defaults mirror the SdkFeatures field initialisers: 12 * 60 * 60 = 43200 seconds (12
        // hours), upload allowed, Wi-Fi only, no geolocation.
        features.updateInterval = prefs.getInt(SdkFeatures.PREFS_UPDATE_INTERVAL_KEY, 12 * 60 * 60);
        features.allowApksUpload = prefs.getBoolean(SdkFeatures.PREFS_ALLOW_APKS_UPLOAD_KEY, true);
        features.apksUploadRestriction = prefs.getInt(SdkFeatures.PREFS_APKS_UPLOAD_RESTRICTION_KEY, SdkFeatures.ALLOW_WIFI_UPLOAD);
        features.geolocationRestriction = prefs.getInt(SdkFeatures.PREFS_GEOLOCATION_RESTRICTION_KEY, 0);
        // applyFeatures uses the scheduler and registers the receiver, so setApplicationContext
        // must have run first.
        applyFeatures(features);
    }

    /**
     * Sets the application context; it may not be changed afterwards.
     *
     * @param context the application context to be set
     */
    public static void setApplicationContext(Context context) {
        // Compares by identity. Calling again with the same context does nothing; any other
        // context throws.
        if (appContext != null) {
            if (appContext != context) {
                throw new ConfigurationException("MAIA's application context may not be changed.");
            }
            return;
        }
        appContext = context;
        packageManager = context.getPackageManager();
        scheduler = new WorkScheduler(context);
        // For example, package app.demo gives the file name app.demo.maiaprefs.
        prefsName = context.getPackageName() + ".maiaprefs";
    }

    /**
     * Updates SDK features and modifies the current scheduled actions to comply
     * with the new feature set.
     *
     * @param features the SDK features
     */
    public static void applyFeatures(SdkFeatures features) {
        Objects.toString(features);
        ApiConfig.features = features;

        // Periodic work needs an interval of at least 15 minutes
        if (features.allowApksUpload && features.updateInterval >= 60 * 15) {
            // 60 * 15 = 900 seconds. REPLACE lets a new interval or new constraints supersede the
            // schedule already queued.
            PeriodicWorkRequest.Builder uploadRequest = new PeriodicWorkRequest.Builder(
                    UploadApksWorker.class,
                    features.updateInterval,
                    TimeUnit.SECONDS
            ).addTag("maia_upload_apks_periodic");

            PeriodicWorkRequest uploadRequestBuilt = uploadRequest.setConstraints(scheduler.createConstraints(features)).build();
            // Enqueued under the unique name but cancelled by the tag added above. Both strings
            // must stay in sync, or disabling never stops this work.
            scheduler.workManager.enqueueUniquePeriodicWork(WorkScheduler.AUTO_UPLOAD_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, uploadRequestBuilt);
        } else {
            scheduler.workManager.cancelAllWorkByTag("maia_upload_apks_periodic");
        }

        // Location work reuses the upload constraints, so Wi-Fi or charging restrictions also hold
        // it back.
        if (features.geolocationRestriction != 0 && features.updateInterval >= 60 * 15) {
            PeriodicWorkRequest.Builder locationRequest = new PeriodicWorkRequest.Builder(
                    RegisterLocationWorker.class,
                    features.updateInterval,
                    TimeUnit.SECONDS
            ).addTag("maia_register_location_periodic");

            PeriodicWorkRequest locationRequestBuilt = locationRequest.setConstraints(scheduler.createConstraints(features)).build();
            scheduler.workManager.enqueueUniquePeriodicWork(WorkScheduler.AUTO_REGISTER_LOCATION_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, locationRequestBuilt);
        } else {
            scheduler.workManager.cancelAllWorkByTag("maia_register_location_periodic");
        }

        // Registers only once per process, so repeated applyFeatures calls do not stack duplicate
        // receivers.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            requireContext();
            appContext.registerReceiver(new ApkChangeReceiver(), filter);
            receiverRegistered = true;
        }
    }

    /**
     * Throws if MAIA has not been initialized with device keys.
     */
    public static void requireInitialized() {
        // Checks only that apiKeys is non-null, not that its fields are set.
        if (!isInitialized()) {
            throw new ConfigurationException("MAIA is not initialized. Please call loadDeviceConfig or registerDevice before invoking this method.");
        }
    }

    /**
     * @return the shared preferences of this application
     */
    public static SharedPreferences prefs() {
        requireContext();
        return appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * @return whether the keys are stored in the shared preferences.
     */
    public static boolean hasStoredConfig() {
        SharedPreferences prefs = prefs();
        // Checks presence only. A stored null or empty value still counts as stored.
        return prefs.contains(PREFS_API_URL_KEY) &&
                prefs.contains(PREFS_SDK_CLIENT_KEY) &&
                prefs.contains(PREFS_DEVICE_IDENTIFIER_KEY);
    }

    /**
     * @return whether the keys have been loaded.
     */
    public static boolean isInitialized() {
        return apiKeys != null;
    }

}
