package com.renvelia.maia.sdk.works;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import api.DeviceApi;

import app.report.ApplicationHashInfo;
import app.report.HashScanResult;

import app.maia.ApiConfig;

import storage.ApkRepository;
import database.CachedHash;
import storage.HashDatabase;

import errors.HashComputationException;
import errors.HttpException;
import errors.ThrottleException;

import app.scan.ScanRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.ApiErrorParser;

import app.keys.ApiKeys;

import retrofit2.Response;

/**
 * Hashes every installed APK, reusing cached sha256 values keyed by package name and APK size.
 * Sends the full hash list to the server and stores the returned statuses.
 */
public class CheckHashesWorker extends MaiaWorker {

    public final HashDatabase hashDatabase;
    public final ApkRepository appRepository;
    public final ScanRepository apiClient;

    public CheckHashesWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.hashDatabase = HashDatabase.getInstance();
        this.appRepository = ApkRepository.getInstance();
        this.apiClient = ScanRepository.getInstance();
    }

    /**
     * Percentage is value*100/total in integer arithmetic, so total must be non-zero. For example,
     * 3 of 8 gives 37.
     */
    public final void setProgress(int value, int total, String task, String currentApkName) {
        final Data progress = new Data.Builder()
                .putInt("progress_percentage", (int) (value * 100f) / total)
                .putString("current_task", task)
                .putString("current_apk_name", currentApkName)
                .build();
        setProgressAsync(progress);
    }

    @NonNull
    @Override
    public Result performWork() throws HttpException, ThrottleException, IOException {
        // From Android 11, listing other apps needs QUERY_ALL_PACKAGES, so without it the job
        // fails with "permission".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.QUERY_ALL_PACKAGES) != PackageManager.PERMISSION_GRANTED) {
                return Result.failure(MaiaWorker.buildError("permission").build());
            }
        }

        setProgress(0, 1, "task_start", "");

        // Cache key is package name plus size, so an APK that changes but keeps its size reuses
        // the old hash. A later row with the same key replaces an earlier one.
        Map<Pair<String, Long>, CachedHash> knownHashes = new HashMap<>();
        Cursor cursor = this.hashDatabase.helper.getReadableDatabase()
                .rawQuery("SELECT sha256, package_name, size, directory FROM hashinfo", null);
        while (cursor.moveToNext()) {
            knownHashes.put(new Pair<>(cursor.getString(1), cursor.getLong(2)),
                    new CachedHash(cursor.getString(0), cursor.getString(3)));
        }
        cursor.close();

        List<String> hashList = new ArrayList<>();
        List<ApplicationHashInfo> newApps = new ArrayList<>();
        List<String> modifiedSha256List = new ArrayList<>();
        List<String> modifiedDirectoryList = new ArrayList<>();
        List<ApplicationHashInfo> apkList = appRepository.lookup(0, null, true);

        // When stopped midway, only the new hashes found so far are cached.
        boolean interrupted = false;

        for (int i = 0, num = apkList.size(); i < num; i++) {
            // On stop, hashes computed so far are cached, but pending directory updates are not
            // written.
            if (isStopped()) {
                if (!newApps.isEmpty()) {
                    this.hashDatabase.cacheHashes(newApps);
                }
                interrupted = true;
                break;
            }

            ApplicationHashInfo apk = apkList.get(i);
            setProgress(i, num, "task_check_hashes", apk.label);

            final Pair<String, Long> key =
                    new Pair<>(apk.applicationInfo.packageName, apk.apkSize);

            if (knownHashes.containsKey(key)) {
                CachedHash hashCache = knownHashes.get(key);
                String sha256 = hashCache.sha256;

                // Same package and size at a new path keeps the cached hash and queues a directory
                // update. The two lists stay index-aligned.
                if (!apk.applicationInfo.publicSourceDir.equals(hashCache.directory)) {
                    modifiedSha256List.add(sha256);
                    modifiedDirectoryList.add(apk.applicationInfo.publicSourceDir);
                }

                hashList.add(sha256);
            } else {
                // An APK whose hash cannot be computed is left out of both the cache and the list
                // sent to the server.
                try {
                    String sha256 = apk.getApkHash();
                    newApps.add(apk);
                    hashList.add(sha256);
                } catch (HashComputationException ignored) {
                }
            }
        }

        // Cache and directory writes happen here only after a full pass.
        if (!interrupted) {
            if (!newApps.isEmpty()) {
                setProgress(99, 100, "task_cache_new_hashes", "");
                this.hashDatabase.cacheHashes(newApps);
            }

            if (!modifiedDirectoryList.isEmpty()) {
                SQLiteDatabase db = this.hashDatabase.helper.getWritableDatabase();
                db.beginTransaction();

                for (int i = 0; i < modifiedSha256List.size(); i++) {
                    db.execSQL(
                            "UPDATE hashinfo SET directory=? WHERE sha256=?",
                            new Object[] { modifiedDirectoryList.get(i), modifiedSha256List.get(i) }
                    );
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // Checked again after the database writes so a stop sends nothing and ends as success with
        // cancelled=true.
        if (isStopped()) {
            final Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("cancelled", true);
            final Data result = new Data.Builder().putAll(resultMap).build();
            return Result.success(result);
        }

        setProgress(99, 100, "task_send_hashes", "");
        ApiConfig.requireInitialized();
        final ApiKeys keys = ApiConfig.apiKeys;
        final Response<HashScanResult> response = apiClient.create(DeviceApi.class)
                .checkHashes(keys.deviceIdentifier, keys.sdkClientKey, new HashScanResult(hashList))
                .execute();

        if (response.isSuccessful()) {
            final Object body = response.body();
            if (body == null) {
                // A successful status with no body is raised as an HTTP error carrying the same
                // code.
                throw new HttpException(response.code(), "Response was empty.");
            }
            final HashScanResult hashConfig = (HashScanResult) body;

            hashConfig.getDetected().size();
            hashConfig.getNonStored().size();

            final HashDatabase db = this.hashDatabase;
            final List<String> detected = hashConfig.getDetected();
            final List<String> nonStored = hashConfig.getNonStored();
            final SQLiteDatabase writableDatabase = db.helper.getWritableDatabase();
            writableDatabase.beginTransaction();
            // Every row not marked 'F' is reset to 'L' before detected rows become 'D' and
            // non-stored rows become 'N'. All three commit together in one transaction.
            writableDatabase.execSQL("UPDATE hashinfo SET status='L' WHERE status<>'F'");
            db.setStatus(writableDatabase, detected, 'D');
            db.setStatus(writableDatabase, nonStored, 'N');
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            // The applications take their flags from the statuses only after these are committed.
            this.appRepository.refresh();

            final Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("cancelled", false);
            final Data result = new Data.Builder().putAll(resultMap).build();
            return Result.success(result);
        } else {
            final okhttp3.Response rawResponse = response.raw();
            int code = rawResponse.code();

            // A 429 response becomes a ThrottleException, with Retry-After read as an integer when
            // present and null otherwise.
            if (code == 429) {
                String val = rawResponse.header("Retry-After");
                Integer retryAfter = null;
                if (val != null && !val.isEmpty()) {
                    retryAfter = Integer.parseInt(val);
                }
                throw new ThrottleException(retryAfter);
            } else {
                throw new HttpException(code, ApiErrorParser.parseError(response));
            }
        }
    }
}
