/*
 * Drives the earlier program's start screens. SplashActivity hands off to ScanningSplashActivity,
 * and the scan hands off to RenveliaActivity when the SDK's run ends. With no network, the scan
 * opens ConnectionProblemActivity, whose retry restarts the splash once online. After the first
 * run, a later start skips the scan. Each test builds every next activity itself from the intent
 * that started checks, since Robolectric does not follow started activities.
 */
package com.renvelia.android.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.eftimoff.androipathview.PathView;
import com.renvelia.android.R;
import com.renvelia.android.TestScreens;
import com.renvelia.android.presentation.features.renvelia.RenveliaActivity;
import com.renvelia.android.presentation.features.splash.ConnectionProblemActivity;
import com.renvelia.android.presentation.features.splash.ScanningSplashActivity;
import com.renvelia.android.presentation.features.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The earlier program's start, with the SDK's first run behind it. */
public class FirstRunTest extends EarlierProgramTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstRunShowsTheScanThenTheMainScreen() throws Exception {
        install("com.example.notes", "Notes", "a notes app");

        Intent scanning = started(Robolectric.buildActivity(SplashActivity.class).create().get(), ScanningSplashActivity.class);
        // The controller stops at start, so the first progress text can be read before the
        // activity is resumed further below.
        ActivityController<ScanningSplashActivity> controller = Robolectric.buildActivity(ScanningSplashActivity.class, scanning).create().start();
        Activity scan = controller.get();
        assertEquals("Scanning your device for the first time…", text(scan, R.id.tv_progress));
        shadowOf(Looper.getMainLooper()).idle();
        // the progress moves on with the SDK's run (an app being hashed, then the later steps)
        assertNotEquals("Scanning your device for the first time…", text(scan, R.id.tv_progress));
        // shown half way: the progress art drawn half way
        controller.resume().visible();
        // updateProgress is called directly with a fraction from 0 to 1, so 0.5 draws the art half
        // way without waiting for the SDK.
        controller.get().updateProgress(0.5f);
        // PathView draws on a thread kept in its private field mLoader. Joining that thread makes
        // sure the path is drawn before the PNG is saved.
        Field loader = PathView.class.getDeclaredField("mLoader");
        loader.setAccessible(true);
        ((Thread) loader.get(scan.findViewById(R.id.pv_renvelia))).join();
        TestScreens.savePng(scan, new File("target/ScanningSplashActivity.png"));

        // peekNextStartedActivity leaves the intent in place, so started below can still take and
        // check it.
        runUntil(() -> shadowOf(scan).peekNextStartedActivity() != null);
        started(scan, RenveliaActivity.class);
    }

    @Test
    public void leavingMidScanOpensNoScreenLater() throws Exception {
        // setup creates, starts and resumes the scan. Pausing and stopping it acts like the user
        // leaving mid-scan.
        ActivityController<ScanningSplashActivity> controller = Robolectric.buildActivity(ScanningSplashActivity.class).setup();
        controller.pause().stop();
        // Three minutes of looper time let any delayed task the scan posted run out. None of them
        // may start an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheProblemScreenRetriesOnceOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent scanning = started(Robolectric.buildActivity(SplashActivity.class).create().get(), ScanningSplashActivity.class);
        Intent problem = started(start(ScanningSplashActivity.class, scanning), ConnectionProblemActivity.class);
        ConnectionProblemActivity screen = start(ConnectionProblemActivity.class, problem);
        screen.findViewById(R.id.bt_retry).performClick();
        // A retry while still offline shows a toast and leaves the user on the problem screen.
        assertEquals("There is still no connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A connected Wi-Fi network makes the device look online for the second retry.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.findViewById(R.id.bt_retry).performClick();
        started(screen, SplashActivity.class);
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() throws Exception {
        firstRunWithOneInfection();
        // Even with the SDK's run done, the first splash start still opens the scan screen.
        started(start(SplashActivity.class, new Intent()), ScanningSplashActivity.class);

        // Only the next start goes straight to RenveliaActivity.
        started(start(SplashActivity.class, new Intent()), RenveliaActivity.class);
    }
}
