/*
 * Drives the registration screen through its view bindings under Robolectric and checks what each
 * outcome leaves behind: the terms flag and API URL in preferences, keys the StandInServer
 * accepts, the scheduled upload job, and whether the screen finishes. The registration reply is
 * handled off the main thread, so the tests poll with await, which alternates sleeping and idling
 * the main looper. ApiConfig fields and the static singletons are cleared after each test because
 * Robolectric builds a new application for every test.
 */
package com.renvelia.android.ui.registerdevice;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkManager;

import com.renvelia.android.StandInServer;
import com.renvelia.android.TestScreens;
import com.renvelia.android.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import app.maia.ApiConfig;
import app.scan.ScanRepository;
import notifications.NotificationScheduler;
import storage.ApkRepository;
import storage.HashDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The registration screen driven as a user does: tick the consents, press Register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterDeviceTest {

    @After
    public void tearDown() {
        // the next test's application sets its own
        ApiConfig.appContext = null;
        ApiConfig.apiKeys = null;
        ApiConfig.receiverRegistered = false;
        // The scheduler and repositories are reset as well as ApiConfig, so no instance made in
        // this test reaches the next one.
        NotificationScheduler.instance = null;
        ScanRepository.instance = null;
        HashDatabase.instance = null;
        ApkRepository.instance = null;
    }

    /**
     * Runs MainActivity through its full lifecycle and returns whatever activity is on top
     * afterwards; the cast holds only when MainActivity has opened the registration screen,
     * otherwise it throws ClassCastException.
     */
    static RegisterDeviceActivity registrationScreen() throws Exception {
        return (RegisterDeviceActivity) TestScreens.topActivity(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Runs the main looper until the condition holds (the reply arrives on another thread). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds; the condition is tested before each
        // round, so one that already holds returns at once, and each idle runs callbacks posted to
        // the main looper.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Testing again after the loop turns a timeout into an assertion failure instead of a
        // silent return.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void registerStoresKeysAndOpensMainScreen() throws Exception {
        // Try-with-resources closes the StandInServer even when an assertion below fails.
        try (StandInServer ignored = StandInServer.start()) {
            RegisterDeviceActivity screen = registrationScreen();
            // Both consent boxes are ticked before Register; uncheckedTermsSayWhatIsMissing covers
            // the case with only one.
            screen.binding.cbPrivacyPolicy.performClick();
            screen.binding.cbTermsOfUse.performClick();
            screen.binding.btnRegister.performClick();
            // The screen finishing marks a completed registration; the checks on stored
            // preferences below rely on it.
            await(screen::isFinishing);

            SharedPreferences prefs = ApiConfig.prefs();
            assertTrue(prefs.getBoolean("terms_accepted", false));
            assertEquals("http://127.0.0.1:8089", prefs.getString("maia_api_url", null));
            // the server knows the device by the stored keys
            HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:8089/devices/notifications/").openConnection();
            // The headers come from the keys registration saved, so a 200 shows the server holds
            // those same keys for this device.
            call.setRequestProperty("Auth-Device-Identifier", prefs.getString("maia_device_identifier", null));
            call.setRequestProperty("Auth-Sdk-Key", prefs.getString("maia_sdk_client_key", null));
            assertEquals(200, call.getResponseCode());
            // Registration must leave exactly one job under the unique name maia_work_auto_upload.
            assertEquals(1, WorkManager.getInstance(screen).getWorkInfosForUniqueWork("maia_work_auto_upload").get().size());

            MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A MainActivity created after registration must start no other activity, so the
            // stored config is enough to skip registration.
            assertNull(shadowOf(later).getNextStartedActivity());
        }
    }

    @Test
    public void uncheckedTermsSayWhatIsMissing() throws Exception {
        RegisterDeviceActivity screen = registrationScreen();
        screen.binding.cbPrivacyPolicy.performClick();
        // Only the privacy box is ticked, so Register has to refuse before any request is sent.
        screen.binding.btnRegister.performClick();
        // No reply is awaited here; one idle runs what the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(TestScreens.texts(screen.getWindow().getDecorView()).contains("Accept the terms of use to register"));
        // A hidden progress layout, no terms flag and no stored config together show registration
        // never began.
        assertFalse(screen.binding.layoutRegistering.isShown());
        assertFalse(ApiConfig.prefs().contains("terms_accepted"));
        assertFalse(ApiConfig.hasStoredConfig());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serverDownShowsErrorAndStays() throws Exception {
        // No StandInServer is opened in this test, so the registration request has nothing to
        // reach.
        RegisterDeviceActivity screen = registrationScreen();
        screen.binding.cbPrivacyPolicy.performClick();
        screen.binding.cbTermsOfUse.performClick();
        screen.binding.btnRegister.performClick();
        // The button is enabled again once the failed request has been handled, which ends the
        // wait.
        await(() -> screen.binding.btnRegister.isEnabled());

        assertEquals("The server could not be reached. Try again.", screen.binding.txtRegister.getText().toString());
        // The progress bar must be GONE after the failure, not merely invisible.
        assertEquals(View.GONE, screen.binding.pbRegister.getVisibility());
        assertFalse(ApiConfig.hasStoredConfig());
        assertFalse(screen.isFinishing());
    }
}
