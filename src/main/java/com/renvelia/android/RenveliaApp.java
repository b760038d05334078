package com.renvelia.android;

import android.content.Context;

import app.maia.ApiConfig;
import app.di.BaseRenveliaApp;

import notifications.NotificationScheduler;

public class RenveliaApp extends BaseRenveliaApp {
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
