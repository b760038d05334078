package com.renvelia.android;

import android.content.Context;

import androidx.work.Configuration;

import app.maia.ApiConfig;
import app.di.BaseRenveliaApp;

import notifications.NotificationScheduler;

public class RenveliaApp extends BaseRenveliaApp implements Configuration.Provider {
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
        // This must run before the scheduler is built, because the scheduler takes
        // ApiConfig.context.
        ApiConfig.setApplicationContext(getApplicationContext());

        // Only one scheduler is created per process, and an existing instance is kept.
        if (NotificationScheduler.instance == null) {
            ApiConfig.requireContext();
            Context context = ApiConfig.appContext;
            NotificationScheduler.instance = new NotificationScheduler(context);
        }
    }
}
