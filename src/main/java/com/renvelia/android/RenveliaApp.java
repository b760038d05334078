package com.renvelia.android;

import android.content.Context;

import app.maia.ApiConfig;
import app.di.BaseRenveliaApp;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.Renvelia;

import notifications.NotificationScheduler;

public class RenveliaApp extends BaseRenveliaApp {
    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before the scheduler is built, because the scheduler takes
        // ApiConfig.context.
        ApiConfig.init(getApplicationContext());

        // Only one scheduler is created per process, and an existing instance is kept.
        if (NotificationScheduler.instance == null) {
            ApiConfig.ensureInitialized();
            Context context = ApiConfig.context;
            NotificationScheduler.instance = new NotificationScheduler(context);
        }

        // The earlier program's SDK, with its SDK token and user identifier from the settings.
        Renvelia.Builder.with(this)
                .setApiSecret(new ApiSecret(getString(R.string.sdk_token), getString(R.string.sdk_user_identifier)))
                .init();
    }
}
