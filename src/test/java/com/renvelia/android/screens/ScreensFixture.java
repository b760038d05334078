package com.renvelia.android.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import com.renvelia.android.activities.MainActivity;

import app.maia.ApiConfig;
import app.scan.ApkUploader;
import app.scan.ScanStore;
import app.scan.ServiceFactory;
import notifications.NotificationScheduler;
import repository.SettingsRepository;
import storage.ApkRepository;
import storage.HashDatabase;
import uploads.UploadRecordStore;

import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: a registered device, installed apps, the screens opened by a user's taps. */
public final class ScreensFixture {

    private ScreensFixture() {
    }

    /** Forgets the process-wide state this test leaves, as a new process would. */
    public static void reset() {
        // Closed, so that no screen of this test lives on into the next (a theme change
        // recreates every open screen).
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the app itself
            }
        }
        started.clear();
        ApiConfig.appContext = null;
        ApiConfig.apiKeys = null;
        ApiConfig.features = null;
        ApiConfig.receiverRegistered = false;
        deviceId = null;
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // A dark theme also left the application's configuration dark; a new process has the system's.
        RuntimeEnvironment.setQualifiers("+notnight");
        HashDatabase.instance = null;
        ApkRepository.instance = null;
        ScanStore.instance = null;
        ApkUploader.instance = null;
        ServiceFactory.instance = null;
        UploadRecordStore.instance = null;
        NotificationScheduler.instance = null;
    }

    /**
     * WorkManager runs work at once; the app's configuration, built by the application before
     * WorkManager was set so, is built again on it.
     */
    public static Context start() {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ApiConfig.appContext = null;
        ApiConfig.setApplicationContext(context);
        // Environment.isExternalStorageManager asks about the first external storage.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        SettingsRepository.instance = new SettingsRepository();
        if (NotificationScheduler.instance == null) {
            NotificationScheduler.instance = new NotificationScheduler(context);
        }
        return context;
    }

    /** Registers a device with the stand-in server and keeps its keys, as registration does. */
    public static String registerDevice() throws IOException {
        deviceId = "screens-" + UUID.randomUUID();
        key = "sdk-" + UUID.randomUUID();
        post("/devices/", "{\"device_id\":\"" + deviceId + "\",\"sdk_client_key\":\"" + key + "\"}");
        registered(deviceId, key);
        return deviceId;
    }

    /** Keeps a device's keys and the accepted terms, as registration does. */
    public static void registered(String deviceId, String key) {
        ApiConfig.prefs().edit().putBoolean("terms_accepted", true).putString("maia_api_url", "http://127.0.0.1:8089")
                .putString("maia_sdk_client_key", key).putString("maia_device_identifier", deviceId).commit();
        ApiConfig.loadDeviceConfig();
    }

    /** The registered device's keys, which post() sends. */
    static String deviceId;
    static String key;

    /** Answer of the stand-in server to a JSON POST. */
    public static String post(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8089" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (deviceId != null) {
            connection.setRequestProperty("Auth-Device-Identifier", deviceId);
            connection.setRequestProperty("Auth-Sdk-Key", key);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        byte[] body = (code < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
        return code + " " + new String(body, StandardCharsets.UTF_8);
    }

    /** Installs an app whose APK is a file with the given content. */
    public static ApplicationInfo install(String packageName, String label, boolean system, String content) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        info.sourceDir = apk.getPath();
        info.publicSourceDir = apk.getPath();
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        return info;
    }

    /**
     * Starts the app and opens a screen as a user does: from the bottom navigation, else from the
     * drawer.
     */
    public static MainActivity open(int destination) {
        MainActivity activity = launch(MainActivity.class, null);
        View item = activity.binding.bottomNavView.findViewById(destination);
        if (item != null) {
            item.performClick();
        } else {
            activity.binding.navView.getMenu().performIdentifierAction(destination, 0);
        }
        idle();
        return activity;
    }

    /** Screens started by this test. */
    static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity as the system does for the intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background work run until the condition holds (at most 30 s). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** Taps the clickable view (a list row) that holds the given text. */
    public static void tapText(View view, String text) {
        View found = findText(view, text);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
        idle();
    }

    public static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** SHA-256 of a text, in hex. */
    public static String sha256(String content) throws Exception {
        return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                .digest(content.getBytes(StandardCharsets.UTF_8)));
    }

    /** SHA-256 of a file, in hex. */
    public static String sha256File(File file) throws Exception {
        return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-256")
                .digest(java.nio.file.Files.readAllBytes(file.toPath())));
    }

    /** Stores a scan's verdict for an installed app, as the home screen's scan leaves it. */
    public static void scanned(ApplicationInfo app, String content, String status) throws Exception {
        HashDatabase.getInstance().helper.getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO hashinfo (sha256, package_name, size, status, directory) VALUES (?, ?, ?, ?, ?)",
                new Object[]{sha256(content), app.packageName, content.length(), status, app.publicSourceDir});
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
