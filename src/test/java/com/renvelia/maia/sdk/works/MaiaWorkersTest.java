/*
 * Runs the MAIA background workers directly against a StandInServer shared by the whole class,
 * with packages installed in Robolectric's package manager whose APKs are real files of random
 * bytes. Each test first registers a device through the same RegisterCallback path the
 * registration screen uses, then runs workers synchronously with TestWorkerBuilder and checks
 * their output data, the hash database, posted notifications or scheduled work. setUp nulls the
 * static singletons so they are built again on the new application, and tearDown reseeds the
 * server after every test.
 */
package com.renvelia.maia.sdk.works;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.renvelia.android.R;
import com.renvelia.android.StandInServer;
import com.renvelia.android.works.ShowDetectionNotificationsWorker;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;

import api.DeviceApi;
import app.keys.ApiKeys;
import app.maia.ApiConfig;
import app.maia.RegisterCallback;
import app.maia.SdkFeatures;
import app.report.ApplicationHashInfo;
import app.report.DeviceReport;
import app.scan.ApkUploader;
import app.scan.ScanRepository;
import app.scan.ServiceFactory;
import callbacks.ResultCallback;
import notifications.NotificationCallback;
import storage.ApkRepository;
import storage.HashDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MAIA background jobs against the stand-in server, with installed packages backed by real files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaiaWorkersTest {
    static StandInServer server;
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The test WorkManager makes WorkManager.getInstance usable here and lets enqueued work be
        // inspected by name or tag.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        ApiConfig.appContext = null;
        ApiConfig.apiKeys = null;
        ApiConfig.receiverRegistered = false;
        HashDatabase.instance = null;
        ApkRepository.instance = null;
        ScanRepository.instance = null;
        ApkUploader.instance = null;
        ServiceFactory.instance = null;
        // Granted so queries of installed packages made on this application are not refused for
        // want of the permission.
        shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void tearDown() throws Exception {
        // Reseeding after each test keeps changes a test makes to the shared server, such as
        // markKnownBad, from reaching the next test.
        StandInServer.seed();
        // the next test's application sets its own context
        ApiConfig.appContext = null;
    }

    /** Registers a new device on the stand-in as the registration screen does, with these features. */
    void register(SdkFeatures features) throws Exception {
        ApiConfig.setApplicationContext(app);
        // A random UUID gives every test its own device, with "key-" plus that ID as its key, so
        // tests sharing one server never collide.
        String deviceId = UUID.randomUUID().toString();
        // The registration call runs synchronously through DeviceApi, and body() is the server's
        // DeviceReport for that device, passed on below.
        DeviceReport report = new ScanRepository().create(DeviceApi.class).registerDevice(new DeviceReport(deviceId, "key-" + deviceId)).execute().body();
        // RegisterCallback.onSuccess is then called by hand with that report, so its handling of a
        // successful reply runs as it would after the screen's request; the empty ResultCallback
        // ignores the outcome, so a problem here shows only in later assertions.
        new RegisterCallback(new ApiKeys(app.getString(R.string.api_base_url), "key-" + deviceId, deviceId), features, new ResultCallback<DeviceReport>() {
            public void onSuccess(DeviceReport value) {
            }

            public void onError(Exception error) {
            }
        }).onSuccess(report);
        // Called after the callback so ApiConfig reflects what the callback saved before any
        // worker runs.
        ApiConfig.loadDeviceConfig();
    }

    /** Installs a package whose APK is a file of random bytes; returns its sha256. */
    String install(String packageName) throws Exception {
        // 4096 random bytes give each install a hash that earlier tests and the seeded server data
        // are very unlikely to share, so the server treats it as unknown.
        byte[] bytes = new byte[4096];
        new SecureRandom().nextBytes(bytes);
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        Files.write(apk.toPath(), bytes);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Both source directories point at the same file, so either one read gives the same bytes.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The hash is read back from the written file with ApplicationHashInfo.sha256Hex, the
        // helper the tests compare the database against.
        return ApplicationHashInfo.sha256Hex(Files.newInputStream(apk.toPath()));
    }

    <W extends Worker> ListenableWorker.Result run(Context context, Class<W> worker) {
        // Builds the worker on a new single-thread executor and calls doWork on the test thread,
        // so the returned Result is the worker's final one and no scheduling is involved.
        return TestWorkerBuilder.from(context, worker, Executors.newSingleThreadExecutor()).build().doWork();
    }

    @Test
    public void uploadSendsWhatTheServerLacks() throws Exception {
        register(new SdkFeatures());
        String unknown = install("com.example.unknown");
        run(app, CheckHashesWorker.class);
        // After one check the random package's hash is listed under status 'N'.
        assertTrue(HashDatabase.getInstance().queryHashes('N', "sha256").contains(unknown));

        ListenableWorker.Result result = run(app, UploadApksWorker.class);

        // The defaults -1 and -2 differ, so a missing key fails the assertion instead of two
        // matching defaults passing it.
        assertEquals(result.getOutputData().getInt("nonstored_count", -1), result.getOutputData().getInt("uploads", -2));
        run(app, CheckHashesWorker.class);
        // A second check no longer lists the hash under 'N', showing the upload reached the
        // server.
        assertFalse(HashDatabase.getInstance().queryHashes('N', "sha256").contains(unknown));
    }

    @Test
    public void newDetectionIsNotified() throws Exception {
        register(new SdkFeatures());
        String later = install("com.example.later");
        run(app, CheckHashesWorker.class);
        // The package is marked bad only after the first check, so the notification worker meets a
        // detection that is new since then.
        StandInServer.markKnownBad(later);
        // The listener is a static field of the worker; setting it here makes it post
        // notifications through this application.
        ShowDetectionNotificationsWorker.listener = new NotificationCallback(app);

        run(app, ShowDetectionNotificationsWorker.class);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The content intent must carry the home-to-applications navigation action under
        // nav_action; the default 0 fails the test when the extra is missing.
        assertEquals(R.id.action_home_to_applications, shadowOf(shadowOf(manager).getNotification(0).contentIntent)
                .getSavedIntent().getIntExtra("nav_action", 0));
    }

    @Test
    public void installAndRemovalAreReported() throws Exception {
        register(new SdkFeatures());
        // This lookup runs before the package is installed, so the 'L' entry checked below comes
        // from the broadcast, not from the lookup.
        ApkRepository.getInstance().lookup(0, null, true);
        String sha256 = install("com.example.added");
        // The broadcast carries a package: URI as the system's does, and the idle lets the
        // receiver run on the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.example.added", null)));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly the one new hash must be under status 'L'.
        assertEquals(Collections.singletonList(sha256), HashDatabase.getInstance().queryHashes('L', "sha256"));

        // The package leaves the package manager before the removal broadcast, as it would on a
        // device.
        shadowOf(app.getPackageManager()).removePackage("com.example.added");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.example.added", null)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ApkRepository.getInstance().lookup(0, "com.example.added", false).isEmpty());
        // Jobs are found by the worker's class name used as tag, and each one found must have
        // reached SUCCEEDED.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(NotifyApplicationUninstallWorker.class.getName()).get()) {
            assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        }
    }

    @Test
    public void anInstallWhoseUploadIsRefusedFails() throws Exception {
        register(new SdkFeatures());
        install("com.example.updated");
        // the last scan saw the package's earlier version, of the same size
        HashDatabase.getInstance().helper.getWritableDatabase().execSQL(
                "INSERT INTO hashinfo (sha256, package_name, size, status, directory) VALUES (?, 'com.example.updated', 4096, 'N', '')",
                new Object[]{"ab".repeat(32)});

        // The inserted row has the installed package's name and size but a 64-character hex value,
        // the length of a sha256 in hex, that differs from the random APK's hash.
        ListenableWorker.Result result = TestWorkerBuilder.from(app, NotifyApplicationInstallWorker.class, Executors.newSingleThreadExecutor())
                .setInputData(new androidx.work.Data.Builder().putString("package_name", "com.example.updated").build()).build().doWork();

        // The refused upload is reported as error "api" in the output data rather than by
        // throwing.
        assertEquals("api", result.getOutputData().getString("error"));
    }

    @Test
    public void locationReportsTheIpAddress() throws Exception {
        SdkFeatures features = new SdkFeatures();
        // IP geolocation is allowed before registering, since register hands these features to
        // RegisterCallback.
        features.geolocationRestriction = SdkFeatures.ALLOW_IP_GEOLOCATION;
        register(features);

        ListenableWorker.Result result = run(app, RegisterLocationWorker.class);

        // The expected address is the loopback one, since the worker and the server run on the
        // same machine.
        assertEquals("127.0.0.1", result.getOutputData().getString("ip_address"));
    }
}
