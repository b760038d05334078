package com.renvelia.android.presentation;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvelia.android.R;
import com.renvelia.android.presentation.features.renvelia.RenveliaActivity;
import com.renvelia.android.presentation.features.splash.ScanningSplashActivity;
import com.renvelia.android.presentation.features.splash.SplashActivity;
import com.renvelia.sdk_android.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The earlier program's start, with the SDK's first run behind it. */
public class FirstRunTest extends SdkTestBase {

    @Test
    public void firstRunShowsTheScanThenTheMainScreen() throws Exception {
        install("com.example.notes", "Notes", "a notes app");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent scanning = shadowOf(splash).getNextStartedActivity();
        assertEquals(ScanningSplashActivity.class.getName(), scanning.getComponent().getClassName());

        Activity scan = Robolectric.buildActivity(ScanningSplashActivity.class, scanning).create().start().get();
        TextView progress = scan.findViewById(R.id.tv_progress);
        System.out.println("progress: " + progress.getText());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("progress: " + progress.getText());

        runUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(RenveliaActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
