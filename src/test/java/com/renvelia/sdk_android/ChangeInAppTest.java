package com.renvelia.sdk_android;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.renvelia.sdk_android.background.ChangeInAppService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** An app installed or removed after the first analysis: ChangeInAppReceiver hands it to ChangeInAppService. */
public class ChangeInAppTest extends SdkTestBase {

    @Test
    public void installedAppGetsVerdictAndRemovedAppLeaves() throws Exception {
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));

        String game = install("com.example.game", "Game", "a game with adware");
        markKnownBad(game);
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.game");

        assertEquals(game, rows().get("com.example.game").get("sha256"));
        assertEquals("1", rows().get("com.example.game").get("detected"));
        Intent malware = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Renvelia.MALWARE_DETECTED_RENVELIA.equals(sent.getAction())) {
                malware = sent;
            }
        }
        assertNotNull(malware);
        assertEquals(game, malware.getStringExtra("sha256"));

        uninstall("com.example.game");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.game");
        assertFalse(rows().containsKey("com.example.game"));
    }

    /** The system's broadcast, then the service the receiver starts, run as the system would. */
    private void packageChanged(String action, String packageName) throws Exception {
        Intent broadcast = new Intent(action, Uri.parse("package:" + packageName));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ChangeInAppService.class.getName(), started.getComponent().getClassName());
        assertEquals(packageName, started.getStringExtra("package"));
        Robolectric.buildIntentService(ChangeInAppService.class, started).create().handleIntent();
    }
}
