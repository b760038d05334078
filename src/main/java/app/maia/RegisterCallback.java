package app.maia;

import android.content.SharedPreferences;

import callbacks.ResultCallback;
import app.keys.ApiKeys;
import app.report.DeviceReport;

/**
 * Persists the registration keys and features, applies the features, then notifies the delegate.
 * Errors are passed straight through and nothing is stored.
 */
public class RegisterCallback implements ResultCallback<DeviceReport> {
    public final ApiKeys keys;
    public final SdkFeatures features;
    public final ResultCallback<DeviceReport> delegate;

    @Override
    public void onSuccess(DeviceReport valueObtained) {
        // Keys and features go into one editor with a single apply, so loadDeviceConfig later
        // reads back a matching set.
        SharedPreferences.Editor editor = ApiConfig.prefs().edit();
        editor.putString(ApiConfig.PREFS_API_URL_KEY, keys.apiUrl)
                .putString(ApiConfig.PREFS_SDK_CLIENT_KEY, keys.sdkClientKey)
                .putString(ApiConfig.PREFS_DEVICE_IDENTIFIER_KEY, keys.deviceIdentifier);
        features.writeTo(editor);
        editor.apply();
        // Runs after the values are persisted, so the scheduled work matches what a later
        // loadDeviceConfig would restore.
        ApiConfig.apiKeys = keys;
        ApiConfig.applyFeatures(features);
        delegate.onSuccess(valueObtained);
    }

    @Override
    public void onError(Exception error) {
        delegate.onError(error);
    }

    public RegisterCallback(ApiKeys keys, SdkFeatures features, ResultCallback<DeviceReport> delegate) {
        this.keys = keys;
        this.features = features;
        this.delegate = delegate;
    }
}
