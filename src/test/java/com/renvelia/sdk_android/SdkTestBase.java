/*
 * Prepares each SDK test: a fixed Android ID, a connected Wi-Fi network, a battery on AC power, a
 * receiver that records the SDK's three update broadcasts, and a package list file kept in step
 * with the package manager. Tests install apps whose APKs are real zip files so their sha256 is
 * known, drive the main looper with runUntil or waitUntil until a condition holds, and inspect the
 * results through the recorded broadcasts, the content provider, default preferences, and direct
 * HTTP calls to the StandInServer with the SDK's stored token. After each test the server is
 * reseeded, the list file deleted and the SDK's static Builder cleared so the next application can
 * start the SDK again.
 */
package com.renvelia.sdk_android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvelia.android.StandInServer;
import com.renvelia.sdk_android.bd.RenveliaContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the SDK's tests: the application (SdkTestApp, RenveliaApp's start of the SDK) on a
 * charging device with Wi-Fi, the stand-in server, installed apps backed by real APK files, the
 * SDK's local broadcasts, and the main looper driven in real and fake time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApp.class)
public abstract class SdkTestBase {
    /**
     * Holds one "package:<name>" line per installed package; rewritten after every install and
     * uninstall and deleted after each test.
     */
    static final File PM_LIST = new File("target/pm-packages.txt");
    /**
     * Built from StandInServer.PORT so direct requests reach the server the tests start.
     */
    static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT;

    protected Application app;
    /**
     * A copy-on-write list, so count, received and lastReceived can iterate while a broadcast is
     * being added without ConcurrentModificationException.
     */
    protected final List<Intent> localBroadcasts = new CopyOnWriteArrayList<>();
    /**
     * One server per test class, started before the first test and closed after the last.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID keeps the device identity the same in every test; deviceOnServer
        // reads it back for its URL.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network and a sticky battery broadcast reporting AC power are in place
        // before the test body, so code reading network type or charging state sees both.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Renvelia.STARTED_UPDATE_RENVELIA);
        filter.addAction(Renvelia.HAS_BASIC_DATA_UPDATE_RENVELIA);
        filter.addAction(Renvelia.FINISHED_UPDATE_RENVELIA);
        // Registered before the test body runs, so every intent of the three actions is recorded
        // from the start.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localBroadcasts.add(intent);
            }
        }, filter);
        // Written at set-up too, so the file exists before any install.
        writePmList();
    }

    @After
    public void tearDownDevice() throws Exception {
        StandInServer.seed();
        PM_LIST.delete();
        // Clearing the Builder lets the next test's SdkTestApp.onCreate run init on its own new
        // application.
        forgetBuilder();
    }

    /** The SDK's Builder is one per process and keeps its first context; each test is a new process here. */
    protected static void forgetBuilder() throws Exception {
        // The static field named builder is found by reflection and set to null; setAccessible
        // allows the write whatever the field's access.
        Field builder = Renvelia.Builder.class.getDeclaredField("builder");
        builder.setAccessible(true);
        builder.set(null, null);
    }

    /** Installs an app whose APK is a real file holding the given content; returns its sha256. */
    protected String install(String packageName, String label, String content) throws Exception {
        // Flags 0 install an ordinary app without FLAG_SYSTEM.
        return install(packageName, label, content, 0);
    }

    protected String install(String packageName, String label, String content, int flags) throws Exception {
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The APK is a zip with one classes.dex entry holding the given text, so different content
        // gives a different file and hash.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // Named after the package in the files directory, so installing the same package again
        // overwrites its file.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes.toByteArray());
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.sourceDir = apk.getPath();
        ai.publicSourceDir = apk.getPath();
        ai.nonLocalizedLabel = label;
        ai.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = ai;
        // A fixed lastUpdateTime keeps any value derived from it the same on every run.
        info.lastUpdateTime = 1_700_000_000_000L;
        shadowOf(app.getPackageManager()).installPackage(info);
        writePmList();
        StringBuilder hex = new StringBuilder();
        // The hash is taken over exactly the bytes written to the file and appended as lowercase
        // two-digit hex, so byte 0x0a becomes "0a" and the result has 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes.toByteArray())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    protected void uninstall(String packageName) throws Exception {
        shadowOf(app.getPackageManager()).removePackage(packageName);
        writePmList();
    }

    private void writePmList() throws Exception {
        StringBuilder list = new StringBuilder();
        // Lists what the shadow package manager holds with flags 0, so the file mirrors every
        // installPackage and removePackage so far.
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            list.append("package:").append(info.packageName).append('\n');
        }
        Files.writeString(PM_LIST.toPath(), list);
    }


    /** Lets the main looper and the SDK's worker threads run until done holds (real time). */
    protected void runUntil(BooleanSupplier done) throws InterruptedException {
        // The 60-second deadline is real time; the condition is tested before each idle, and the
        // 20 ms sleep gives the SDK's worker threads time to run.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** As runUntil, moving the clock on a step at a time, so that scheduled jobs come due. */
    protected void waitUntil(Duration step, BooleanSupplier done) throws InterruptedException {
        // The deadline stays 60 seconds of real time whatever the step; with a 10-second step each
        // round moves the looper's clock by 10 seconds.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor advances the main looper's clock by step and runs every message that comes
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(20);
        }
    }

    protected boolean received(String action) {
        return count(action) > 0;
    }

    protected int count(String action) {
        int count = 0;
        // The action is compared against each recorded intent's action, so an intent with no
        // action is counted as a non-match instead of throwing.
        for (Intent intent : localBroadcasts) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    protected Intent lastReceived(String action) {
        // Keeps overwriting on each match, so the result is the latest intent of that action, or
        // null when none was recorded.
        Intent last = null;
        for (Intent intent : localBroadcasts) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    /** The provider's rows by package: column name to value. */
    protected Map<String, Map<String, String>> rows() {
        Map<String, Map<String, String>> rows = new HashMap<>();
        // All rows with every column read as a string, keyed by package_apk; a later row for the
        // same package replaces an earlier one.
        try (Cursor cursor = app.getContentResolver().query(RenveliaContract.RenveliaEntry.CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row.get("package_apk"), row);
            }
        }
        return rows;
    }

    protected String token() {
        // Null when the SDK holds no token, as after resetAccount.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("token", null);
    }

    protected boolean pref(String key) {
        // False when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, false);
    }

    /** The stand-in server's record of this device (answered by the SDK's own PUT devices/{id}). */
    protected JSONObject deviceOnServer() throws Exception {
        // Read back from settings so the URL uses the ID set in setUpDevice.
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A PUT with an empty JSON object, authorised with the stored token or an empty string
        // when there is none; the reply body is parsed as one JSON object.
        Request request = new Request.Builder().url(SERVER + "/devices/" + androidId)
                .addHeader("Authorization", PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""))
                .put(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Asks the stand-in server, with the SDK's stored credentials, whether it holds these APKs. */
    protected Map<String, Boolean> storedOnServer(String... hashes) throws Exception {
        // The hashes are posted as a JSON array, and each item of the reply array adds its sha256
        // with its stored flag to the map.
        String body = new JSONArray(hashes).toString();
        Request request = new Request.Builder().url(SERVER + "/check_stored_apks")
                .addHeader("Authorization", PreferenceManager.getDefaultSharedPreferences(app).getString("token", ""))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONArray array = new JSONArray(response.body().string());
            Map<String, Boolean> stored = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                stored.put(item.getString("sha256"), item.getBoolean("stored"));
            }
            return stored;
        }
    }
}
