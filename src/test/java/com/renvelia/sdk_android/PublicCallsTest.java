/*
 * Walks the SDK's public static calls through one device's life against the StandInServer: before
 * and after the first update, linking an analyst account with a bad and a good code, pushing a
 * messaging token, and resetting the account. Progress is tracked by counting the local update
 * broadcasts SdkTestBase records, so each step waits for the next count.
 */
package com.renvelia.sdk_android;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Renvelia's public calls: hasData, hasReports, isAnalyst, linkAnalystAccount, updateGCMToken, resetAccount. */
public class PublicCallsTest extends SdkTestBase {

    @Test
    public void publicCallsFollowDataAccountAndServer() throws Exception {
        install("com.example.notes", "Notes", "a notes app");
        // Nothing is stored until the first update has run.
        assertFalse(Renvelia.hasData(app));
        assertFalse(Renvelia.hasReports(app));
        runUntil(() -> count(Renvelia.STARTED_UPDATE_RENVELIA) == 1 && Renvelia.hasReports(app));
        assertTrue(Renvelia.hasData(app));
        assertFalse(Renvelia.isAnalyst(app));

        String deviceToken = token();
        // A wrong code fails and leaves analyst state unchanged; a good one links and replaces the
        // device token.
        assertFalse(Renvelia.linkAnalystAccount(app, "NOT-A-LINK-CODE"));
        assertFalse(Renvelia.isAnalyst(app));
        assertTrue(Renvelia.linkAnalystAccount(app, analystCode()));
        assertTrue(Renvelia.isAnalyst(app));
        assertNotEquals(deviceToken, token());
        // Linking starts a second update; waiting for its FINISHED broadcast keeps it from
        // overlapping the token push.
        runUntil(() -> count(Renvelia.FINISHED_UPDATE_RENVELIA) == 2);

        Renvelia.updateGCMToken(app, "push-token-1");
        // Steps of 10 seconds move the looper's clock so scheduled work comes due; the server
        // holds the token with an "fcm_" prefix.
        waitUntil(Duration.ofSeconds(10), () -> {
            try {
                return "fcm_push-token-1".equals(deviceOnServer().optString("registration_id"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Resetting clears analyst state and removes the stored token.
        Renvelia.resetAccount(app);
        assertFalse(Renvelia.isAnalyst(app));
        assertNull(token());
        // The update it runs at once registers the device again.
        runUntil(() -> count(Renvelia.FINISHED_UPDATE_RENVELIA) == 3 && token() != null);
    }

    /**
     * Returns the first line of the analyst code file that is neither blank nor starts with "#",
     * trimmed; fails when there is none.
     */
    private static String analystCode() throws Exception {
        for (String line : Files.readAllLines(Path.of("stubs/server/analyst_codes.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                return line.trim();
            }
        }
        throw new AssertionError("no analyst code");
    }
}
