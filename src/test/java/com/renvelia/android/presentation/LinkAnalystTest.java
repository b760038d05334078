/*
 * Checks the analyst-linking screen end to end: on start it must request only the camera, it must
 * ignore a scan delivered while stopped, and it must link the device after a scan once it is back.
 * An ActivityController drives the lifecycle by hand, so that the pause and the return can sit
 * between two scans of the same code.
 */
package com.renvelia.android.presentation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.renvelia.android.presentation.features.settings.linkeranalyst.LinkerAnalystActivity;
import com.renvelia.sdk_android.Renvelia;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linking an analyst account: the camera asked for, a code scanned, the device linked. */
public class LinkAnalystTest extends EarlierProgramTest {

    @Test
    public void scannedCodeLinksTheDevice() throws Exception {
        // Waits for the startup update signal before the screen is built.
        runUntil(() -> received(Renvelia.FINISHED_UPDATE_RENVELIA));
        ActivityController<LinkerAnalystActivity> controller = Robolectric.buildActivity(LinkerAnalystActivity.class).setup();
        LinkerAnalystActivity linker = controller.get();
        // assertArrayEquals requires the camera to be the one and only permission requested.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(linker).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        linker.onRequestPermissionsResult(shadowOf(linker).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // The scanner is taken as the first child of the content frame, so anything placed before
        // it in the layout breaks this cast.
        ZBarScannerView scanner = (ZBarScannerView) ((ViewGroup) linker.findViewById(android.R.id.content)).getChildAt(0);
        // the camera is let go while the screen is away, and taken again on its return
        controller.pause().stop();
        // A scan that arrives while the screen is stopped must show no dialog, which the
        // assertNull checks after the looper has run.
        scanner.scan("ANALYST-1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        controller.restart().start().resume();
        scanner.scan("ANALYST-1234");
        // After a scan on the resumed screen, the activity finishes itself once linking has
        // happened.
        runUntil(linker::isFinishing);

        assertTrue(Renvelia.isAnalyst(app));
        assertEquals("Congratulations, your device is linked", ShadowToast.getTextOfLatestToast());
    }
}
