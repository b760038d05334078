package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import appcontext.AppContextRegistry;
import publishing.EventPublisher;

/**
 * データ収集の有効状態を保持するクラス
 */
public class DataCollectionConfig {
    public final Context context;

    /**
     * Data collection configuration preference file name.
     */
    private static final String DATA_COLLECTION_PREFS_NAME = "com.google.firebase.common.prefs";

    /**
     * Metadata value to configure the default initial value of whether the SDK should automatically
     * collect data on app startup.
     */
    private static final String DATA_COLLECTION_DEFAULT_ENABLED =
            "firebase_data_collection_default_enabled";

    public final SharedPreferences prefs;
    public final EventPublisher settings;
    public boolean dataCollectionEnabled;

    public DataCollectionConfig(Context context, String prefsNameSuffix, EventPublisher settings) {
        Object registryLock = AppContextRegistry.lock;
        this.context = AppContextRegistry.ContextResolver.resolve(context);
        // There is one preference file per suffix. For example, suffix abc gives
        // com.google.firebase.common.prefs:abc, so each suffix keeps its own setting.
        this.prefs = this.context.getSharedPreferences(DATA_COLLECTION_PREFS_NAME + ":" + prefsNameSuffix, Context.MODE_PRIVATE);
        this.settings = settings;
        // Computed once here, so later changes to the preference or the manifest are not seen by
        // this field.
        this.dataCollectionEnabled = this.initDataCollectionEnabled();
    }

    /**
     * Precedence: the stored preference first, then the manifest meta-data, then true.
     */
    private boolean initDataCollectionEnabled() {
        // Check the stored value first
        if (prefs.contains(DATA_COLLECTION_DEFAULT_ENABLED)) {
            // The default true is never used here, because contains() was checked first.
            return prefs.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED, true);
        }

        // Retrieve value from PackageManager if available
        try {
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(
                                context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null && metaData.containsKey(DATA_COLLECTION_DEFAULT_ENABLED)) {
                        // Bundle.getBoolean returns false if the key holds a non-boolean value.
                        return applicationInfo.metaData.getBoolean(DATA_COLLECTION_DEFAULT_ENABLED);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This shouldn't happen since it's this app's package, but fall through to default
            // value.
        }

        // Default to data collection being enabled.
        return true;
    }
}
