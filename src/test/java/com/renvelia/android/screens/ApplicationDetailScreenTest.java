/*
 * Tests the detail screen of one installed user app, whose APK holds the CONTENT string and whose
 * scan row is stored with status D. openDetail() reaches the screen the way a user does, through
 * the list and a tap, and waits until the SHA-256 is shown. The first test checks the fields on
 * display and four buttons. The second, with a StandInServer running, checks that cancelling the
 * false-positive dialog changes nothing, while confirming it switches the stored status to F and
 * strikes the row through on the list. status() reads that status straight from the hash database.
 */
package com.renvelia.android.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.renvelia.android.R;
import com.renvelia.android.StandInServer;
import com.renvelia.android.TestScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An application's detail: what it shows, its buttons, and the false-positive report. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDetailScreenTest {
    /**
     * The APK file's bytes: the screen shows their SHA-256, and the database row is keyed on it.
     */
    static final String CONTENT = "alpha apk, flagged";

    ApplicationInfo alpha;
    String sha256;

    @Before
    public void setUp() throws Exception {
        // start() resets the shared state, so it has to run before the registration, install and
        // scan row that follow.
        ScreensFixture.start();
        ScreensFixture.registered("device", "key");
        alpha = ScreensFixture.install("com.example.alpha", "Alpha Notes", false, CONTENT);
        sha256 = ScreensFixture.sha256(CONTENT);
        // Stores a scan row with status D for the app, so the detail screen has a verdict to show.
        ScreensFixture.scanned(alpha, CONTENT, "D");
    }

    @After
    public void tearDown() {
        ScreensFixture.reset();
    }

    /** Opens the applications list and taps the app, as a user does. */
    Activity openDetail() throws Exception {
        Activity activity = ScreensFixture.open(R.id.applicationsFragments);
        View root = activity.getWindow().getDecorView();
        ScreensFixture.until(() -> TestScreens.texts(root).contains("Alpha Notes"));
        ScreensFixture.tapText(root, "Alpha Notes");
        // Waiting first for the name and then for the hash makes sure the list has loaded and the
        // detail screen has drawn its fields before any caller looks.
        ScreensFixture.until(() -> TestScreens.texts(root).contains(sha256));
        return activity;
    }

    @Test
    public void showsTheAppThenCopiesSharesSeesMoreAndUninstalls() throws Exception {
        Activity activity = openDetail();
        List<String> texts = TestScreens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Alpha Notes", "User app", "Detected", "com.example.alpha",
                alpha.publicSourceDir, String.format("%.2f B", (float) CONTENT.length()), sha256)));
        assertTrue(activity.findViewById(R.id.btnAppDetailFalsePositive).isShown());
        // Share and See more must both point to this one page URL, built from the hash.
        String page = "https://appscan.example/share/" + sha256 + "/general-information";

        ScreensFixture.click(activity, R.id.btnCopyHash);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(sha256, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ScreensFixture.click(activity, R.id.btnShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the text inside the wrapped intent is the
        // page URL.
        assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        ScreensFixture.click(activity, R.id.btnAppDetailSeeMore);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());

        ScreensFixture.click(activity, R.id.btnAppDetailUninstall);
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // Uninstall uses ACTION_DELETE with a package: URI naming the app.
        assertEquals("package:com.example.alpha", delete.getDataString());
    }

    @Test
    public void reportsAFalsePositive() throws Exception {
        // try-with-resources closes the server when the test ends, whether it passes or fails.
        try (StandInServer server = StandInServer.start()) {
            // Registers a new device with the running server, overwriting the device and key
            // stored in setUp.
            ScreensFixture.registerDevice();
            Activity activity = openDetail();
            View root = activity.getWindow().getDecorView();

            // Cancelled: nothing is reported and the button is offered again.
            ScreensFixture.click(activity, R.id.btnAppDetailFalsePositive);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ScreensFixture.idle();
            assertTrue(activity.findViewById(R.id.btnAppDetailFalsePositive).isEnabled());
            // After the cancel, the stored status is still the D written in setUp.
            assertEquals("D", status());

            ScreensFixture.click(activity, R.id.btnAppDetailFalsePositive);
            dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.etFalsePositiveReason)).setText("my own app");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The sent label appears only once the report has completed, so the test waits for it
            // rather than idling once.
            ScreensFixture.until(() -> activity.findViewById(R.id.txtAppDetailFalsePositiveSent).isShown());
            assertEquals("The false positive report was sent", ShadowToast.getTextOfLatestToast());
            // Confirming the report changed the stored status from D to F.
            assertEquals("F", status());

            // Back on the list the row is struck through and can no longer be tapped.
            Navigation.findNavController(activity, R.id.nav_host_fragment).navigateUp();
            ScreensFixture.until(() -> ScreensFixture.findText(root, "Alpha Notes") != null);
            TextView name = (TextView) ScreensFixture.findText(root, "Alpha Notes");
            assertTrue((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            // The row is taken as the view two parents above the name, so any change in the row's
            // nesting breaks this check.
            assertFalse(((View) name.getParent().getParent()).isEnabled());
        }
    }

    /**
     * Reads the first hashinfo row matching the hash; with no row, moveToNext leaves the cursor
     * unpositioned and getString throws.
     */
    String status() {
        android.database.Cursor cursor = storage.HashDatabase.getInstance().helper.getReadableDatabase()
                .rawQuery("SELECT status FROM hashinfo WHERE sha256=?", new String[]{sha256});
        cursor.moveToNext();
        String status = cursor.getString(0);
        cursor.close();
        return status;
    }
}
