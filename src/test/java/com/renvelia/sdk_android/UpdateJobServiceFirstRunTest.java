/*
 * Drives the SDK's first update run and checks its results through broadcasts, the stored app
 * rows, preferences and what StandInServer holds. The first test installs two apps, marks one hash
 * known-bad and runs until the finished broadcast arrives. It then expects both hashes to be
 * checked, only the marked one to be detected, and a token to be stored. After that it waits up to
 * ten seconds for the upload state on the server. The second test gives the device an empty model
 * and expects the run to fail with no token stored.
 */
package com.renvelia.sdk_android;

import android.os.Build;
import android.provider.Settings;

import com.renvelia.android.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's first run, as RenveliaApp starts it: register, hash the apps, ask the server, upload. */
public class UpdateJobServiceFirstRunTest extends SdkTestBase {

    @Test
    public void firstRunRegistersHashesAppsAsksServerAndUploads() throws Exception {
        String notes = install("com.example.notes", "Notes", "a notes app, first run");
        String flashlight = install("com.example.flashlight", "Flashlight", "a flashlight with a trojan");
        // Only this hash is listed as known-bad, so the rows below expect detected 0 for notes and
        // 1 for flashlight.
        StandInServer.markKnownBad(flashlight);

        // Every assertion below assumes the first run has finished; only the finished broadcast is
        // awaited, so the basic-data broadcast must already have arrived by then.
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));

        assertTrue(received(Renvelia.HAS_BASIC_DATA_UPDATE_RENVELIA));
        // The default of false makes a missing isSuccessful extra fail the test.
        assertTrue(lastReceived(Renvelia.FINISHED_UPDATE_RENVELIA).getBooleanExtra("isSuccessful", false));
        Map<String, Map<String, String>> rows = rows();
        assertEquals(notes, rows.get("com.example.notes").get("sha256"));
        assertEquals("1", rows.get("com.example.notes").get("checked_against_renvelia"));
        assertEquals("0", rows.get("com.example.notes").get("detected"));
        assertEquals(flashlight, rows.get("com.example.flashlight").get("sha256"));
        assertEquals("1", rows.get("com.example.flashlight").get("detected"));
        assertTrue(pref("has_reports"));
        assertTrue(pref("analysis_completed"));
        // The prefix matches the form that StandInServer's tokenAuth reads from an Authorization
        // header.
        assertTrue(token().startsWith("Token "));

        // Later, on Wi-Fi and charging: the installer sources and the APKs the server lacks go up.
        waitUntil(Duration.ofSeconds(10), () -> {
            try {
                // Both conditions must hold: the notes APK is stored and the device record has a
                // sources map. Checked exceptions are rethrown as AssertionError so the lambda
                // throws only unchecked ones.
                return storedOnServer(notes).get(notes) && deviceOnServer().has("sources");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject device = deviceOnServer();
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("user", device.getJSONObject("sources").getString(notes));
        // The flashlight's hash is known-bad and never uploaded, yet it is still expected here,
        // because apks holds the hashes the device reported.
        assertTrue(device.getJSONArray("apks").toString().contains(flashlight));
    }

    @Test
    public void refusedDeviceCreationStoresNoToken() throws Exception {
        install("com.example.notes", "Notes", "a notes app, refused device");
        // A device the server has not seen, whose record it refuses: no model.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7a8b9c0d1e2f3a4b");
        ShadowBuild.setModel("");

        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));

        // The default is true here, so only an explicit false passes.
        assertFalse(lastReceived(Renvelia.FINISHED_UPDATE_RENVELIA).getBooleanExtra("isSuccessful", true));
        // Creation was refused, so the test expects no token to be stored, even though
        // /register_device issues one.
        assertNull(token());
    }
}
