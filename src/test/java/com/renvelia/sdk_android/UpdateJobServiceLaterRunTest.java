/*
 * Runs the first job to its finish with a clean app, then marks that app's hash known-bad and
 * waits for a second finish. The later run must succeed without sending basic data again, and it
 * must mark the app as detected and analyzed.
 */
package com.renvelia.sdk_android;

import com.renvelia.android.StandInServer;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The run the first one schedules (12 h on) checks every hash and marks what the server now knows as bad. */
public class UpdateJobServiceLaterRunTest extends SdkTestBase {

    @Test
    public void laterRunChecksAllHashesAndMarksDetectedApps() throws Exception {
        String notes = install("com.example.notes", "Notes", "a notes app that turned bad");
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));
        assertEquals("0", rows().get("com.example.notes").get("detected"));

        StandInServer.markKnownBad(notes);
        // The test uses count rather than received, because the first finish has already been
        // recorded.
        waitUntil(Duration.ofHours(1), () -> count(Renvelia.FINISHED_UPDATE_RENVELIA) == 2);

        assertEquals(1, count(Renvelia.HAS_BASIC_DATA_UPDATE_RENVELIA));
        assertTrue(lastReceived(Renvelia.FINISHED_UPDATE_RENVELIA).getBooleanExtra("isSuccessful", false));
        assertEquals("1", rows().get("com.example.notes").get("detected"));
        assertEquals("1", rows().get("com.example.notes").get("analyzed"));
    }
}
