/*
 * Runs CleanActivity after a first run with one known-bad app: it lists that app against the
 * total, its clean-all button asks the system to uninstall it, and once the app is gone and the
 * result returns, the success view replaces the list. A new CleanActivity on the now clean device
 * must also open in that success state.
 */
package com.renvelia.android.presentation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelia.android.R;
import com.renvelia.android.presentation.features.clean.CleanActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The clean screen: the infected apps against the total, uninstalling them, the clean device. */
public class CleanTest extends EarlierProgramTest {

    @Test
    public void uninstallsTheDetectedAppsUntilTheDeviceIsClean() throws Exception {
        firstRunWithOneInfection();
        CleanActivity clean = start(CleanActivity.class, new Intent());
        // The counts are filled in after the activity is set up, so the test waits for the count
        // text before reading it.
        runUntil(() -> text(clean, R.id.tv_malware_count).length() > 0);

        assertEquals("1", text(clean, R.id.tv_malware_count));
        assertEquals("/ 4", text(clean, R.id.tv_total_apk_count));
        assertEquals("infected applications", text(clean, R.id.tv_clean_summary));
        RecyclerView list = clean.findViewById(R.id.rv_apps);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("com.example.flashlight", text(bound(list, 0), R.id.tv_packageapk_row));

        clean.findViewById(R.id.bt_clean_all).performClick();
        Intent uninstall = shadowOf(clean).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.flashlight", uninstall.getDataString());

        // The app is removed and the SDK is told before the result is delivered, so the activity
        // sees the app gone when it reacts to the result.
        removed("com.example.flashlight");
        shadowOf(clean).receiveResult(uninstall, Activity.RESULT_OK, null);
        runUntil(() -> clean.findViewById(R.id.succes_clean).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, clean.findViewById(R.id.coordinator).getVisibility());

        // opened again on the clean device: the empty list shows the clean state, not placeholders
        CleanActivity again = start(CleanActivity.class, new Intent());
        runUntil(() -> again.findViewById(R.id.succes_clean).getVisibility() == View.VISIBLE);
    }
}
