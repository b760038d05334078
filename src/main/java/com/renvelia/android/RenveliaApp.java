package com.renvelia.android;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;

import app.maia.ApiConfig;
import app.di.BaseRenveliaApp;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.Renvelia;
import com.renvelia.android.presentation.shared.DetectionReceiver;

import notifications.NotificationScheduler;
import repository.SettingsRepository;

public class RenveliaApp extends BaseRenveliaApp implements Configuration.Provider {
    /** The running application, as the SDK and the earlier program's screens read it. */
    public static RenveliaApp instance;

    /**
     * WorkManager starts on demand with this configuration (the library's initializer is not in
     * the manifest).
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // This must run before the scheduler is built, because the scheduler takes
        // ApiConfig.context.
        ApiConfig.setApplicationContext(getApplicationContext());

        // Only one scheduler is created per process, and an existing instance is kept.
        if (NotificationScheduler.instance == null) {
            ApiConfig.requireContext();
            Context context = ApiConfig.appContext;
            NotificationScheduler.instance = new NotificationScheduler(context);
        }
        // The stored theme option, applied before any screen starts.
        AppCompatDelegate.setDefaultNightMode(SettingsRepository.NIGHT_MODES[SettingsRepository.instance.getTheme() - 1]);

        // The earlier program's SDK, with its SDK token and user identifier from the settings.
        Renvelia.Builder.with(this)
                .setApiSecret(new ApiSecret(getString(R.string.sdk_token), getString(R.string.sdk_user_identifier)))
                .init();
        DetectionReceiver.register(this);
    }
}
