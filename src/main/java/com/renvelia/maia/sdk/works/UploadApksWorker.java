package com.renvelia.maia.sdk.works;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import errors.AlreadyUploadedException;

import storage.HashDatabase;

import app.scan.ApkUploader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tries to upload every APK whose status is 'N' and reports how many went up.
 */
public class UploadApksWorker extends MaiaWorker {
    public final HashDatabase hashDatabase;
    public final ApkUploader uploader;

    public UploadApksWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        this.hashDatabase = HashDatabase.getInstance();
        this.uploader = ApkUploader.getInstance();
    }

    @Override
    public Result performWork() {
        // Hashes and paths come from separate queries and are paired by index. Unequal counts fail
        // with "other" rather than pairing a hash with the wrong file.
        List<String> hashList = this.hashDatabase.queryHashes(
                'N', "sha256"
        );
        List<String> pathList = this.hashDatabase.queryHashes(
                'N', "directory"
        );

        if (hashList.size() != pathList.size()) {
            return Result.failure(buildError("other").build());
        }

        int uploadCount = 0;

        // A failure on one file skips only that file, and the loop continues.
        for (int i = 0; i < hashList.size(); i++) {
            try {
                uploader.uploadApk(hashList.get(i), new File(pathList.get(i)));
                uploadCount++;
            } catch (AlreadyUploadedException e) {
                // Already on the server; not counted as an upload.
            } catch (Exception e) {
                // Skipped; the next file is tried.
            }
        }

        final Map<String, Object> resultMap = new HashMap<>();
        // Only new uploads are counted, while nonstored_count is every 'N' row tried. For example,
        // 5 rows with 1 already uploaded and 1 failing give uploads 3 and nonstored_count 5.
        resultMap.put("uploads", uploadCount);
        resultMap.put("nonstored_count", hashList.size());

        final Data result = new Data.Builder().putAll(resultMap).build();
        return Result.success(result);
    }
}
