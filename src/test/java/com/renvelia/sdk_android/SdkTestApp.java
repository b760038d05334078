package com.renvelia.sdk_android;

import com.renvelia.android.RenveliaApp;
import com.renvelia.android.presentation.shared.DetectionReceiver;

/**
 * The application of the SDK's tests: RenveliaApp's start of the SDK, alone. The current
 * program's part of RenveliaApp.onCreate keeps process-wide state that refuses the new
 * application Robolectric makes for every test.
 */
public class SdkTestApp extends RenveliaApp {
    @Override
    public void onCreate() {
        instance = this;
        Renvelia.Builder.with(this)
                .setApiSecret(new ApiSecret(getString(R.string.sdk_token), getString(R.string.sdk_user_identifier)))
                .init();
        DetectionReceiver.register(this);
    }
}
