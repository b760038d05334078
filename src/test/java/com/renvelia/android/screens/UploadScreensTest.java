/*
 * Robolectric tests of uploading APKs, both from the Upload screen's document picker and from an
 * ACTION_SEND share to UploadToRenveliaActivity, plus the uploads list. Tests that reach the
 * network open a StandInServer in try-with-resources and register a device; the others store a
 * registration or none. storageAccess sets the all-files app-op, apkFile writes a cache file of
 * unique content, and pick drives the picker round trip from the button press to the returned Uri.
 * Outcomes arrive later, so the tests poll with ScreensFixture.until for a toast or a screen text.
 */
package com.renvelia.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.renvelia.android.R;
import com.renvelia.android.StandInServer;
import com.renvelia.android.TestScreens;
import com.renvelia.android.ui.uploadmyapp.UploadToRenveliaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Uploading an APK from the Upload screen or by sharing it to the app, and the uploads list. */
@RunWith(RobolectricTestRunner.class)
public class UploadScreensTest {
    /**
     * The APK MIME type both checks the picker's filter and types the shared intents.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    @Before
    public void setUp() {
        ScreensFixture.start();
    }

    @After
    public void tearDown() {
        ScreensFixture.reset();
    }

    /** All-files access, as the system's manage-storage screen grants or withholds it. */
    static void storageAccess(boolean granted) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The all-files app-op is set for this app's uid and package; MODE_IGNORED is how a
        // withheld grant is expressed.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(),
                granted ? android.app.AppOpsManager.MODE_ALLOWED : android.app.AppOpsManager.MODE_IGNORED);
    }

    /** An APK file of unique content, as a user's pick hands it over. */
    static Uri apkFile(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A random UUID in the content gives each file its own hash, so no file is known from
            // another test; picking the same Uri twice reuses the same content.
            out.write(("apk " + UUID.randomUUID()).getBytes());
        }
        return Uri.fromFile(file);
    }

    /** Presses Upload APK and picks the file in the document picker. */
    static void pick(Activity activity, Uri apk) {
        ScreensFixture.click(activity, R.id.btnUmaUploadApk);
        // The button starts an ACTION_OPEN_DOCUMENT picker for a result, and its MIME filter must
        // include the APK type; the test then answers with RESULT_OK and the file's Uri, as the
        // system would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(Arrays.asList(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains(APK_TYPE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(apk));
        ScreensFixture.idle();
    }

    @Test
    public void uploadsAPickedApk() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            ScreensFixture.registerDevice();
            storageAccess(true);
            Activity activity = ScreensFixture.open(R.id.uploadFragment);
            assertFalse(activity.findViewById(R.id.txtUmaPermission).isShown());
            Uri apk = apkFile("mine.apk");
            // Files in the temp directory whose names start with "upload-" are counted before the
            // upload, so the same count afterwards shows the copy made for the upload was deleted.
            File temp = new File(System.getProperty("java.io.tmpdir"));
            int copies = temp.list((dir, name) -> name.startsWith("upload-")).length;

            pick(activity, apk);
            ScreensFixture.until(() -> "mine.apk was uploaded".equals(ShadowToast.getTextOfLatestToast()));
            // the copy made for the upload is gone
            assertEquals(copies, temp.list((dir, name) -> name.startsWith("upload-")).length);
            // The same Uri holds the same content, so the second upload is reported as already
            // uploaded.
            pick(activity, apk);
            ScreensFixture.until(() -> "mine.apk was already uploaded".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void withoutStorageAccessShowsTheNoticeAndAsks() throws Exception {
        // A stored registration without a server is enough here, since nothing is uploaded.
        ScreensFixture.registered("device", "key");
        storageAccess(false);
        Activity activity = ScreensFixture.open(R.id.uploadFragment);
        assertTrue(activity.findViewById(R.id.txtUmaPermission).isShown());

        ScreensFixture.click(activity, R.id.btnUmaUploadApk);
        // Without access, the button opens the system's all-files access settings instead of the
        // picker; access is granted before the result comes back, so the screen's recheck hides
        // the notice.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.getAction());
        storageAccess(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        ScreensFixture.idle();
        assertFalse(activity.findViewById(R.id.txtUmaPermission).isShown());
    }

    @Test
    public void listsTheUploadsAndOpensTheirPage() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            ScreensFixture.registerDevice();
            storageAccess(true);
            Activity activity = ScreensFixture.open(R.id.uploadFragment);
            Uri apk = apkFile("listed.apk");
            pick(activity, apk);
            ScreensFixture.until(() -> "listed.apk was uploaded".equals(ShadowToast.getTextOfLatestToast()));

            ScreensFixture.click(activity, R.id.btnUmaReadReports);
            View root = activity.getWindow().getDecorView();
            ScreensFixture.until(() -> TestScreens.texts(root).contains("listed.apk"));
            ScreensFixture.tapText(root, "listed.apk");
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            // The page address is built from the SHA-256 of the file's content, which is read back
            // from disk and hashed by the fixture.
            String sha256 = ScreensFixture.sha256(new String(Files.readAllBytes(new File(apk.getPath()).toPath())));
            assertEquals("https://appscan.example/share/" + sha256 + "/general-information", page.getDataString());
        }
    }

    @Test
    public void uploadsAnApkSharedToTheApp() throws Exception {
        try (StandInServer server = StandInServer.start()) {
            ScreensFixture.registerDevice();
            storageAccess(true);
            // A file from the build output is shared, and the screen must show the label, package
            // name and hash read from it.
            File apk = new File("target/resources.ap_");
            Intent share = new Intent(Intent.ACTION_SEND).setType(APK_TYPE)
                    .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(apk.getAbsoluteFile()));
            Activity activity = ScreensFixture.launch(UploadToRenveliaActivity.class, share);
            View root = activity.getWindow().getDecorView();
            String sha256 = ScreensFixture.sha256File(apk);
            // The test waits for the Upload button to show before checking the texts taken from
            // the shared file.
            ScreensFixture.until(() -> activity.findViewById(R.id.btnUploadApk).isShown());
            assertTrue(TestScreens.texts(root).toString(), TestScreens.texts(root).containsAll(
                    java.util.List.of("Renvelia", "com.renvelia.android", "SHA-256: " + sha256)));

            ScreensFixture.click(activity, R.id.btnUploadApk);
            ScreensFixture.until(() -> TestScreens.texts(root).contains("resources.ap_ was uploaded"));
        }
    }

    @Test
    public void aSharedApkOnAnUnregisteredDeviceIsRefused() throws Exception {
        storageAccess(true);
        // No device is registered and no server runs, so the share is refused with a toast and the
        // activity finishes.
        Intent share = new Intent(Intent.ACTION_SEND).setType(APK_TYPE).putExtra(Intent.EXTRA_STREAM, apkFile("x.apk"));
        Activity activity = ScreensFixture.launch(UploadToRenveliaActivity.class, share);
        assertEquals("This device is not registered yet", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
