/*
 * Robolectric tests of the settings and About screens, opened through ScreensFixture, check that
 * spinner and switch choices land in ApiConfig's preferences and in WorkManager's unique work, and
 * that they are read back after a simulated restart. Before each test a StandInServer starts and a
 * device is registered on it; after each test the fixture is reset and the server closed. choose
 * sets a spinner and idles, work reads WorkManager's infos for one unique name, and
 * chooseIntervalAndAnswer plays the notification-permission round trip that both interval tests
 * share. The About test checks the version and device id texts, the intents the page buttons
 * start, and the toast the fifth logo tap shows.
 */
package com.renvelia.android.screens;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renvelia.android.R;
import com.renvelia.android.StandInServer;
import com.renvelia.android.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.maia.ApiConfig;
import notifications.NotificationScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (theme, notification interval, upload constraints) and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndAboutScreensTest {
    /**
     * The server and the device registered on it live for one test; deviceId is the text the About
     * screen must show.
     */
    StandInServer server;
    String deviceId;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        ScreensFixture.start();
        deviceId = ScreensFixture.registerDevice();
    }

    @After
    public void tearDown() {
        ScreensFixture.reset();
        server.close();
    }

    /**
     * Sets a spinner by position, then idles the fixture so that what the selection sets off, such
     * as storing the preference or scheduling work, has run before the caller asserts.
     */
    static void choose(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        ScreensFixture.idle();
    }

    static List<WorkInfo> work(String name) throws Exception {
        // Blocks on WorkManager's future for the unique work name and returns every info kept
        // under it, so callers index into the list or filter it.
        return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork(name).get();
    }

    @Test
    public void themeAndNotificationIntervalAreAppliedAndKept() throws Exception {
        Activity activity = ScreensFixture.open(R.id.settingsFragment);
        choose(activity, R.id.spSettingsUpdateInterval, 1);
        // Position 1 is stored as 3600 seconds, and the periodic check then repeats every hour,
        // which is 3,600,000 ms.
        assertEquals(3600, ApiConfig.prefs().getInt("notification_update_interval", 0));
        WorkInfo check = work(NotificationScheduler.WORK_NAME).get(0);
        assertEquals(TimeUnit.HOURS.toMillis(1), check.getPeriodicityInfo().getRepeatIntervalMillis());

        // The new theme recreates the screen.
        choose(activity, R.id.spSettingsTheme, 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // A new process: the application starts again, then the main screen, dark.
        ScreensFixture.start();
        RuntimeEnvironment.getApplication().onCreate();
        ApiConfig.loadDeviceConfig();
        MainActivity main = ScreensFixture.launch(MainActivity.class, null);
        // Masking with UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so the rest of the
        // configuration does not affect the comparison.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        Activity again = ScreensFixture.open(R.id.settingsFragment);
        // Both choices are read back after the restart: position 2 for the theme and position 1
        // for the interval.
        assertEquals(2, ((Spinner) again.findViewById(R.id.spSettingsTheme)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spSettingsUpdateInterval)).getSelectedItemPosition());
    }

    /** With notifications off, chooses an interval, which asks for them; answers as the system does. */
    static Activity chooseIntervalAndAnswer(boolean granted) {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications are turned off first, so picking an interval has to ask for
        // POST_NOTIFICATIONS.
        shadowOf(notifications).setNotificationsEnabled(false);
        Activity activity = ScreensFixture.open(R.id.settingsFragment);
        choose(activity, R.id.spSettingsUpdateInterval, 1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        // The enabled state is set before the result arrives, so any check the screen makes on the
        // result sees the same answer as the grant array.
        shadowOf(notifications).setNotificationsEnabled(granted);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ScreensFixture.idle();
        return activity;
    }

    @Test
    public void deniedNotificationsLockTheIntervalOnNever() throws Exception {
        // Work is scheduled beforehand so the test can see the denial cancel it.
        NotificationScheduler.instance.scheduleUpdates(3600);
        Activity activity = chooseIntervalAndAnswer(false);
        Spinner interval = activity.findViewById(R.id.spSettingsUpdateInterval);
        // After a denial the spinner is forced to "Never" and disabled, the notice shows, 0 is
        // stored and every entry of the check work is cancelled.
        assertEquals("Never", interval.getSelectedItem());
        assertFalse(interval.isEnabled());
        assertTrue(activity.findViewById(R.id.txtSettingsUpdateIntervalDenied).isShown());
        assertEquals(0, ApiConfig.prefs().getInt("notification_update_interval", -1));
        assertTrue(work(NotificationScheduler.WORK_NAME).stream().allMatch(w -> w.getState() == WorkInfo.State.CANCELLED));
        // opened again, still off: locked, and not asked again
        ApiConfig.prefs().edit().putInt("notification_update_interval", 3600).commit();
        Activity again = ScreensFixture.open(R.id.settingsFragment);
        assertFalse(again.findViewById(R.id.spSettingsUpdateInterval).isEnabled());
        assertEquals(0, ApiConfig.prefs().getInt("notification_update_interval", -1));
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void grantedNotificationsKeepTheChosenInterval() throws Exception {
        chooseIntervalAndAnswer(true);
        // the choice stored 0; the grant stores (and schedules) it
        assertEquals(3600, ApiConfig.prefs().getInt("notification_update_interval", 0));
    }

    @Test
    public void uploadSwitchesChangeTheConstraintsAndAreKept() throws Exception {
        Activity activity = ScreensFixture.open(R.id.settingsFragment);
        SwitchMaterial wifi = activity.findViewById(R.id.swSettingsUploadOnlyWifi);
        SwitchMaterial charging = activity.findViewById(R.id.swSettingsUploadOnlyCharging);
        // By default, upload only on Wi-Fi is on and upload only while charging is off.
        assertTrue(wifi.isChecked());
        assertFalse(charging.isChecked());

        // Each click flips one switch, so the result is charging required and no network
        // requirement.
        charging.performClick();
        wifi.performClick();
        ScreensFixture.idle();
        // Finished entries under the unique name are skipped, so the entry taken is the pending
        // upload work with the new constraints.
        WorkInfo upload = work("maia_work_auto_upload").stream().filter(w -> !w.getState().isFinished()).findFirst().get();
        assertTrue(upload.getConstraints().requiresCharging());
        assertEquals(NetworkType.NOT_REQUIRED, upload.getConstraints().getRequiredNetworkType());

        // A new start reads them back.
        ScreensFixture.reset();
        ScreensFixture.start();
        ApiConfig.loadDeviceConfig();
        Activity again = ScreensFixture.open(R.id.settingsFragment);
        assertFalse(((SwitchMaterial) again.findViewById(R.id.swSettingsUploadOnlyWifi)).isChecked());
        assertTrue(((SwitchMaterial) again.findViewById(R.id.swSettingsUploadOnlyCharging)).isChecked());
    }

    @Test
    public void aboutShowsVersionAndDeviceAndOpensThePages() throws Exception {
        Activity activity = ScreensFixture.open(R.id.aboutFragment);
        assertEquals("Version 3.5.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
        assertEquals("Device id: " + deviceId, ((TextView) activity.findViewById(R.id.txtDeviceId)).getText().toString());

        ScreensFixture.click(activity, R.id.btnTerms);
        assertEquals("https://appscan.example/terms/", shadowOf(activity).getNextStartedActivity().getDataString());
        ScreensFixture.click(activity, R.id.btnPrivacy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://appscan.example/privacy/", privacy.getDataString());

        // Four taps on the logo show no toast; only the fifth shows the message.
        for (int i = 0; i < 4; i++) {
            ScreensFixture.click(activity, R.id.imgLogo);
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        ScreensFixture.click(activity, R.id.imgLogo);
        assertEquals("Stay safe!", ShadowToast.getTextOfLatestToast());
    }
}
