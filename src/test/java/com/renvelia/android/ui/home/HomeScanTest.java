/*
 * Robolectric tests of the home-screen scan, run against one StandInServer for the whole class and
 * a ScanTestApp application that installs WorkManager's test driver, with its own background
 * thread, before the app's own onCreate. Most tests register a device, then add packages through
 * the shadow package manager: install writes an APK of random bytes, while installSlow makes the
 * APK a named pipe that holds the scan on it until feed writes. The tests then open MainActivity
 * and reach the home binding through home. waitFor alternates real sleeps for the worker thread
 * with idling the main looper, where UI updates land. forgetProcess clears the static singletons
 * so that each test's application starts as a fresh process would.
 */
package com.renvelia.android.ui.home;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.renvelia.android.R;
import com.renvelia.android.RenveliaApp;
import com.renvelia.android.StandInServer;
import com.renvelia.android.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import api.DeviceApi;
import app.maia.ApiConfig;
import app.report.ApplicationHashInfo;
import app.report.DeviceReport;
import app.scan.ApkUploader;
import app.scan.ScanRepository;
import app.scan.ServiceFactory;
import databinding.FragmentHomeBinding;
import notifications.NotificationScheduler;
import storage.ApkRepository;
import storage.HashDatabase;

import static com.renvelia.android.TestScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning the device from the home screen, with installed packages backed by files the test writes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeScanTest.ScanTestApp.class)
public class HomeScanTest {
    /**
     * The app as a fresh process starts it, with WorkManager's test driver installed first: the
     * app's onCreate already takes its WorkManager (on demand, through Configuration.Provider), so
     * the test one must be in place before. Workers run on their own thread, as on a device.
     */
    public static class ScanTestApp extends RenveliaApp {
        @Override
        public void onCreate() {
            // Clearing the statics first means this application's onCreate sees none of the
            // singletons left by the last test.
            forgetProcess();
            WorkManagerTestInitHelper.initializeTestWorkManager(this, new Configuration.Builder()
                    .setExecutor(Executors.newSingleThreadExecutor(task -> {
                        Thread thread = new Thread(task);
                        thread.setDaemon(true);
                        return thread;
                    })).build());
            // super.onCreate runs only after the test WorkManager exists, because the app takes
            // its WorkManager during onCreate.
            super.onCreate();
        }
    }

    /**
     * One server serves the whole class: it starts before the first test and closes after the
     * last; app is the current test's application.
     */
    static StandInServer server;
    Application app;

    /** Drops what the last application left in static fields, as a new process would. */
    static void forgetProcess() {
        ApiConfig.appContext = null;
        ApiConfig.apiKeys = null;
        ApiConfig.receiverRegistered = false;
        NotificationScheduler.instance = null;
        HashDatabase.instance = null;
        ApkRepository.instance = null;
        ScanRepository.instance = null;
        ApkUploader.instance = null;
        ServiceFactory.instance = null;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.QUERY_ALL_PACKAGES);
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.seed();
        // the next test's application sets its own
        forgetProcess();
    }

    /** A device the stand-in knows, stored as registration leaves it. */
    void register() throws Exception {
        String deviceId = UUID.randomUUID().toString();
        // Registers a fresh random device id, with key "key-" plus the id, through the app's own
        // API client. It then writes the same id and key into the app's preferences with the terms
        // accepted, so the main screen starts as a registered device would.
        new ScanRepository().create(DeviceApi.class).registerDevice(new DeviceReport(deviceId, "key-" + deviceId)).execute();
        app.getSharedPreferences(app.getPackageName() + ".maiaprefs", Context.MODE_PRIVATE).edit()
                .putBoolean("terms_accepted", true).putString("maia_api_url", "http://127.0.0.1:8089/")
                .putString("maia_sdk_client_key", "key-" + deviceId).putString("maia_device_identifier", deviceId).commit();
    }

    /**
     * Adds a package to the shadow package manager whose source dir is a file in the cache dir.
     * The label is the part after the last dot, so "com.example.slow" shows as "slow". The file
     * itself is not written here.
     */
    File installed(String packageName) {
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /** Installs a package whose APK is a file of random bytes; returns its sha256. */
    String install(String packageName) throws Exception {
        File apk = installed(packageName);
        Files.write(apk.toPath(), randomBytes());
        // The hash comes from the app's own helper over the written bytes, so it matches what the
        // scan computes and what markKnownBad is given.
        return ApplicationHashInfo.sha256Hex(Files.newInputStream(apk.toPath()));
    }

    /** Installs a package whose APK is a pipe: hashing it waits until the test feeds it. */
    File installSlow(String packageName) throws Exception {
        File apk = installed(packageName);
        // mkfifo turns the APK path into a named pipe. Opening it to read blocks until a writer
        // opens it, so the scan stalls on this package until feed runs. The command must exit with
        // 0.
        assertEquals(0, new ProcessBuilder("mkfifo", apk.getPath()).start().waitFor());
        return apk;
    }

    static void feed(File apk) throws Exception {
        // Opening the pipe for writing releases the blocked reader, and the 4096 random bytes give
        // it content to hash.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(randomBytes());
        }
    }

    static byte[] randomBytes() {
        byte[] bytes = new byte[4096];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    static FragmentHomeBinding home(MainActivity main) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Once MainActivity is set up, the home fragment is the nav host's primary navigation
        // fragment, and its binding gives the views.
        return ((HomeFragment) ((NavHostFragment) host).getChildFragmentManager().getPrimaryNavigationFragment()).binding;
    }

    /** Lets the main thread and the workers run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 1000 rounds, each sleeping 10 ms of real time for the worker thread and
        // advancing the main looper 20 ms so posted UI updates run; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void scanShowsProgressThenTheResult() throws Exception {
        register();
        StandInServer.markKnownBad(install("com.example.bad"));
        File slow = installSlow("com.example.slow");
        // Counted after both installs, so apps includes the slow package.
        int apps = app.getPackageManager().getInstalledApplications(0).size();
        FragmentHomeBinding home = home(Robolectric.buildActivity(MainActivity.class).setup().get());

        home.btnScan.performClick();
        waitFor(() -> texts(home.rvScanStepper).contains("slow"));

        assertTrue(home.scanningView.isShown());
        assertEquals("Scanning the device…", home.txtScanningStatus.getText().toString());
        // Every package but the slow one is done, so with apps = 4 the text is 3 * 100 / 4 = 75%;
        // integer division drops the fraction, so apps = 3 gives 66%.
        assertEquals((apps - 1) * 100 / apps + "%", home.txtScanPercent.getText().toString());
        // The stepper shows the stage labels, then the label of the package being hashed.
        assertEquals(List.of("Starting the scan", "Processing the APKs", "slow"), texts(home.rvScanStepper));
        // Feeding the pipe lets the stalled hash finish, and the scan completes.
        feed(slow);
        waitFor(() -> home.idleView.isShown());
        // Only the package marked known bad counts as an issue; the stats list every installed app
        // as a user app, none as system apps, and one detection.
        assertEquals("1 issue detected", home.txtStatus.getText().toString());
        assertTrue(home.txtLastScan.getText().toString().startsWith("Last scan: "));
        assertTrue(home.issuesView.isShown());
        assertEquals(List.of("User apps", String.valueOf(apps), "System apps", "0", "Detections", "1"), texts(home.rvAppStats));
        // uploads are allowed: the upload step follows, held back until Wi-Fi
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosByTag("maia_upload_apks").get().get(0).getState());
    }

    @Test
    public void stopCancelsTheScan() throws Exception {
        register();
        File slow = installSlow("com.example.slow");
        FragmentHomeBinding home = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        home.btnScan.performClick();
        waitFor(() -> texts(home.rvScanStepper).contains("slow"));

        // Stop is pressed while the scan is stalled on the pipe.
        home.btnStopScan.performClick();

        assertEquals("Cancelling…", home.txtScanningStatus.getText().toString());
        waitFor(() -> home.idleView.isShown());
        // Feeding after the cancel only releases the blocked worker thread; the unique scan work
        // stays cancelled and the home screen shows no result.
        feed(slow);
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("maia_work_scan").get().get(0).getState());
        assertEquals("Waiting for the first analysis", home.txtStatus.getText().toString());
        assertEquals("No analysis done yet", home.txtLastScan.getText().toString());
    }

    @Test
    public void serverDownShowsTheErrorAndTheStateBefore() throws Exception {
        register();
        // The wrapper's resources return the unreachable URL for api_base_url. ServiceFactory is
        // built while the wrapper is the app context, and the real context is put back right
        // after, so the test relies on the factory keeping the address it was built with.
        ApiConfig.appContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources resources = app.getResources();
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        // nothing listens on the discard port
                        return id == R.string.api_base_url ? "http://127.0.0.1:9" : super.getString(id);
                    }
                };
            }
        };
        ServiceFactory.instance = new ServiceFactory();
        ApiConfig.appContext = app;
        install("com.example.app");
        FragmentHomeBinding home = home(Robolectric.buildActivity(MainActivity.class).setup().get());

        home.btnScan.performClick();
        waitFor(() -> home.idleView.isShown());

        // The failure shows a toast, and the home screen falls back to its state before the scan,
        // which here is no analysis yet.
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertEquals("Waiting for the first analysis", home.txtStatus.getText().toString());
        assertEquals("No analysis done yet", home.txtLastScan.getText().toString());
        assertFalse(home.issuesView.isShown());
    }

    @Test
    public void aResultPostedFromAWorkerIsWhatAnEndedScanRestores() throws Exception {
        HomeViewModel model = new HomeViewModel(app, null, null);
        model.state.setValue(HomeViewModel.ScanState.SCANNING);
        // updateScanResult runs on a thread other than main; joining it and then idling the main
        // looper delivers whatever it posted.
        Thread worker = new Thread(model::updateScanResult);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        // the next scan ends without a result
        model.state.setValue(HomeViewModel.ScanState.SCANNING);
        model.restoreStateAfterScan();

        assertEquals(HomeViewModel.ScanState.NO_ISSUES_DETECTED, model.state.getValue());
    }

    @Test
    public void reopenedHomeReadsBackTheLastResult() throws Exception {
        register();
        StandInServer.markKnownBad(install("com.example.bad"));
        install("com.example.clean");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentHomeBinding home = home(first.get());
        home.btnScan.performClick();
        waitFor(() -> home.idleView.isShown());
        List<String> shown = texts(home.idleView);
        // The first activity is fully torn down, so the second one has to read the last result
        // back.
        first.pause().stop().destroy();

        FragmentHomeBinding again = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Waits until the reopened screen shows exactly the texts the first one showed.
        waitFor(() -> texts(again.idleView).equals(shown));

        assertEquals("1 issue detected", again.txtStatus.getText().toString());
        assertTrue(shown.contains(again.txtLastScan.getText().toString()));
        // Index 5 is the detection count, which follows "User apps", its count, "System apps", its
        // count and "Detections".
        assertEquals("1", texts(again.rvAppStats).get(5));
    }
}
