/*
 * Drives the installer screen through one scenario in which the same APK file is opened by an
 * ACTION_VIEW intent under changing conditions: unknown to the server, uploaded, marked known-bad,
 * replaced by a non-APK file, and with no active network. Each pass starts a fresh
 * InstallerActivity on the shared intent and reads its result text through verdict(). The order
 * matters, because the server state built by one pass is what the next pass checks: the upload
 * must come before the safe verdict, and markKnownBad must come after it. installed() checks that
 * the install button handed the same file URI to a system VIEW intent and finished the screen.
 */
package com.renvelia.android.presentation;

import android.Manifest;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.renvelia.android.R;
import com.renvelia.android.StandInServer;
import com.renvelia.android.TestScreens;
import com.renvelia.android.screens.ScreensFixture;
import com.renvelia.android.presentation.features.installer.InstallerActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An APK file opened with the app: the permission, the APK's facts, the server's verdict, installing. */
public class InstallerTest extends EarlierProgramTest {
    /**
     * The MIME type used both by the intents that open the file and by the expected install
     * intent, so installed() compares against this one constant.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checksTheApkFileAndInstallsIt() throws Exception {
        // Waits until received() reports the FINISHED_UPDATE_RENVELIA signal, so the screens
        // started below find that step already done.
        runUntil(() -> received(com.renvelia.sdk_android.Renvelia.FINISHED_UPDATE_RENVELIA));
        // A real APK: the app's own resource package (binary manifest and resource table).
        File apk = new File(app.getFilesDir(), "download.apk");
        // Files.copy without a replace option throws if download.apk already exists, so this needs
        // an empty files directory at the start of the test.
        Files.copy(Path.of("target/resources.ap_"), apk.toPath());
        // The system's parser refuses an unsigned APK: what it reads from a signed one.
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = "com.renvelia.android";
        parsed.applicationInfo = new ApplicationInfo();
        parsed.applicationInfo.packageName = parsed.packageName;
        // The entry is keyed on this exact path, so getPackageArchiveInfo on download.apk returns
        // the hand-built info, while notes.apk later has no entry at all.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), parsed);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), APK_TYPE);
        // The first activity that resolves an APK view intent must be InstallerActivity, so the
        // scenario opens the file the way the system would.
        assertEquals(InstallerActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name);

        InstallerActivity unknown = start(InstallerActivity.class, view);
        // On start the screen asks for WRITE_EXTERNAL_STORAGE, and the permission prompt shows up
        // as a started ACTION_REQUEST_PERMISSIONS activity.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(unknown).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Granting in the shadow and then calling onRequestPermissionsResult by hand replays what
        // follows when the user accepts; the request code is taken from the recorded request so
        // that it matches the activity's own code.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        unknown.onRequestPermissionsResult(shadowOf(unknown).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // An APK the server has never seen gives the Unknown application verdict, while the name
        // and package fields are still filled from the local parse.
        assertEquals("Unknown application", verdict(unknown));
        assertEquals(app.getString(R.string.app_name), text(unknown, R.id.tv_nameapk));
        assertEquals("com.renvelia.android", text(unknown, R.id.tv_packageapk));
        // held() walks this process's open descriptors, so a true result would mean the screen had
        // kept the file's stream open after reading it.
        assertFalse("the APK is still open", held(apk));
        // For an unknown app the install button first shows a warning dialog, and only ticking its
        // checkbox and pressing the positive button lets the install go on.
        unknown.findViewById(R.id.bt_install).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) warning.findViewById(R.id.checkbox)).setChecked(true);
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        installed(unknown, view);

        // The upload lets the server know this APK by its hash, so the next pass gets Safe
        // application and installs on a single click, with no warning dialog.
        upload(apk);
        InstallerActivity goodware = start(InstallerActivity.class, view);
        assertEquals("Safe application", verdict(goodware));
        goodware.findViewById(R.id.bt_install).performClick();
        installed(goodware, view);

        // Marking the same hash as known bad turns the verdict to Malware detected, yet the
        // install button still hands the file to the system installer.
        StandInServer.markKnownBad(ScreensFixture.sha256File(apk));
        InstallerActivity malware = start(InstallerActivity.class, view);
        assertEquals("Malware detected", verdict(malware));
        TestScreens.savePng(malware, new File("target/InstallerActivity.png"));
        malware.findViewById(R.id.bt_install).performClick();
        installed(malware, view);

        // A file with an .apk name but plain-text content has no archive info registered, which
        // gives No package found.
        File notApk = new File(app.getFilesDir(), "notes.apk");
        Files.writeString(notApk.toPath(), "not an application");
        assertEquals("No package found", verdict(start(InstallerActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notApk), APK_TYPE))));

        // With no active network the verdict is No internet, but the package name still comes from
        // the local parse of the file.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InstallerActivity offline = start(InstallerActivity.class, view);
        assertEquals("No internet", verdict(offline));
        assertEquals("com.renvelia.android", text(offline, R.id.tv_packageapk));
    }

    /** Whether this process holds the file open. */
    private static boolean held(File file) throws Exception {
        // Each entry under /proc/self/fd is a symbolic link to what the descriptor refers to, so
        // this check depends on a Linux procfs.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // toRealPath resolves the file's own links so that it can equal the kernel's
                    // link target; a descriptor that closes between listing and reading throws
                    // IOException and is skipped.
                    if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) return true;
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    private String verdict(InstallerActivity installer) throws InterruptedException {
        // Polls until the result view holds any text, so the verdict returned is the first
        // non-empty result.
        runUntil(() -> text(installer, R.id.tv_result).length() > 0);
        return text(installer, R.id.tv_result);
    }

    /** The APK went to the system installer and the screen closed. */
    private void installed(InstallerActivity installer, Intent view) {
        // Running the main looper's posted work first makes sure the install intent and the finish
        // are in place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK_TYPE, install.getType());
        // The install intent must carry the same data URI that the screen was opened with.
        assertEquals(view.getData(), install.getData());
        assertTrue(installer.isFinishing());
    }

    /** The stand-in server receives the APK, as another device's upload would give it. */
    private static void upload(File apk) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", apk.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), apk)).build();
        // The URL path ends in the file's hex SHA-256, the same value that markKnownBad receives
        // later, so both refer to one server entry.
        Request request = new Request.Builder().url("http://127.0.0.1:" + StandInServer.PORT + "/upload/" + ScreensFixture.sha256File(apk)).post(body).build();
        // Any code other than 201 fails here, instead of surfacing later as a wrong verdict.
        assertEquals(201, new OkHttpClient().newCall(request).execute().code());
    }
}
