/*
 * Keeps one process-wide list of installed applications, built from PackageManager on first use or
 * on demand. Each app's flags are then marked from the statuses stored in HashDatabase. lookup
 * filters the list by kind and text, and fetch counts it. Both run under one lock, which refresh
 * also takes.
 */
package storage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.maia.ApiConfig;
import app.report.ApplicationHashInfo;

/**
 * The installed applications, loaded once and filtered by kind: 0 all, 1 system, 2 user.
 */
public class ApkRepository {
    public static ApkRepository instance;
    public final PackageManager packageManager;
    /**
     * Guards apps, so a lookup and a refresh never run over the list at the same time.
     */
    public final Object lock = new Object();
    public List<ApplicationHashInfo> apps;

    public ApkRepository(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public static synchronized ApkRepository getInstance() {
        if (instance == null) {
            ApiConfig.requireContext();
            instance = new ApkRepository(ApiConfig.packageManager);
        }
        return instance;
    }

    /**
     * Not synchronized on its own; lookup calls it while holding the lock. The field is replaced
     * only after the full list is built, and the refresh that follows re-enters the same lock.
     */
    public void load() {
        List<ApplicationHashInfo> loaded = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            loaded.add(new ApplicationHashInfo(info));
        }
        apps = loaded;
        refresh();
    }

    /**
     * Sets each application's detected and false-positive flags from the stored statuses.
     */
    public void refresh() {
        synchronized (lock) {
            if (apps == null) {
                return;
            }
            // Rows are keyed by package and size, for example package p of 2048 bytes becomes
            // "p/2048". A package whose size changed therefore finds no status.
            Map<String, String> statuses = new HashMap<>();
            Cursor cursor = HashDatabase.getInstance().helper.getReadableDatabase()
                    .rawQuery("SELECT package_name, size, status FROM hashinfo", null);
            while (cursor.moveToNext()) {
                statuses.put(cursor.getString(0) + "/" + cursor.getLong(1), cursor.getString(2));
            }
            cursor.close();
            for (ApplicationHashInfo app : apps) {
                String status = statuses.get(app.applicationInfo.packageName + "/" + app.apkSize);
                // Status D sets the lookup-done flag and F sets the resolved flag. L, N or a
                // missing row leaves both false.
                app.hashLookupDone = "D".equals(status);
                app.hashResolved = "F".equals(status);
            }
        }
    }

    public List<ApplicationHashInfo> lookup(int kind, String filter, boolean reload) {
        synchronized (lock) {
            // The first call loads the list, and so does any call with reload true; otherwise the
            // cached list is reused.
            if (apps == null || reload) {
                load();
            }
            List<ApplicationHashInfo> found = new ArrayList<>();
            for (ApplicationHashInfo app : apps) {
                boolean system = (app.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if ((kind == 1 && !system) || (kind == 2 && system)) {
                    continue;
                }
                // A null filter matches every app. The label is compared case-insensitively with
                // Locale.ROOT, but the package name is compared case-sensitively.
                if (filter == null || app.label.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT))
                        || app.applicationInfo.packageName.contains(filter)) {
                    found.add(app);
                }
            }
            return found;
        }
    }

    /**
     * The number of applications of the kind.
     */
    public Integer fetch(int kind) {
        // Counts the unfiltered apps of the kind, which loads the list on the first call.
        return lookup(kind, null, false).size();
    }
}
