/*
 * Looks up one installed package's scan verdict by the SHA-256 of its APK file. A cached row keyed
 * by that hash is returned as is unless a refresh is forced. Otherwise it ensures device
 * registration, queries the service by hash and builds an ApkItem either with the server's
 * analyzed, trusted and detected flags or, with no reply and no cached row, from local metadata
 * alone; the result is inserted into the content provider. A NameNotFoundException while resolving
 * the package path returns null without setting mStatusCode.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.bd.RenveliaContract.RenveliaEntry;
import com.renvelia.sdk_android.bd.RenveliaDbDataMapper;
import com.renvelia.sdk_android.domain.models.ApkItem;
import com.renvelia.sdk_android.domain.models.ResponseConsultApk;
import com.renvelia.sdk_android.tools.HashGenerator;
import com.renvelia.sdk_android.tools.ManageFile;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.PackageUtils;
import com.renvelia.sdk_android.tools.Util;

public class RequestAPKCommand implements Command<ApkItem> {

    private Context mContext;
    private String mPackageName;
    /**
     * When true, the service is queried even if a cached row exists.
     */
    private boolean mForceToUpdate;

    private static final String TAG = RequestAPKCommand.class.getName();
    /**
     * Has no initial value, so it is null until execute sets it.
     */
    private NetworkUtils.Code mStatusCode;

    public RequestAPKCommand(Context context, String packageName) {
        this(context, packageName, false);
    }

    public RequestAPKCommand(Context context, String packageName, boolean forceToUpdate) {
        mContext = context;
        mPackageName = packageName;
        mForceToUpdate = forceToUpdate;
    }

    @Override
    public ApkItem execute() {

        try {
            PackageManager pm = mContext.getPackageManager();
            String path = PackageUtils.getPathFromPackage(pm, mPackageName);
            // The hash is computed from the installed file on each call, so an updated APK with a
            // new hash misses the cache.
            String sha256 = HashGenerator.generateSHA256F(path);
            ApkItem apkItem = null;

            {
                // Brackets limit the scopes so you won't use these variables by mistake.

                Cursor cursor = mContext.getContentResolver().query(RenveliaEntry.contentUriWithHash(sha256), null, null, null, null);

                if (cursor != null) {
                    try {
                        // If several rows share the hash, only the first is used.
                        if (cursor.getCount() != 0) {
                            cursor.moveToFirst();
                            apkItem = RenveliaDbDataMapper.convertApkToDomain(cursor);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }

            // On a cache hit without force, nothing is sent and the cached item is returned with
            // c_OK.
            if (apkItem == null || mForceToUpdate) {
                ApiSecret apiSecret = Util.getApiSecret(mContext);
                CreateDeviceCommand createCmd = new CreateDeviceCommand(mContext);
                String token = createCmd.execute();

                // On registration failure, or with no API secret, this returns null with a failure
                // status.
                if (createCmd.getStatusCode() != NetworkUtils.Code.c_OK || apiSecret == null) {
                    // A missing API secret takes precedence and reports c_OTHER even when
                    // registration also failed.
                    mStatusCode = apiSecret == null ? NetworkUtils.Code.c_OTHER : createCmd.getStatusCode();
                    return null;
                }

                RequestAPKRequest request = new RequestAPKRequest(token, apiSecret.getSdkToken(), apiSecret.getUserIdentify(), sha256);
                // The response can be null; then only the request's status code tells what
                // happened.
                ResponseConsultApk response = request.execute();

                try {
                    ApplicationInfo applicationInfo = PackageUtils.getApplicationInfo(pm, mPackageName);

                    // With no reply and no cached row, a local-only item is built. With a reply
                    // and a successful status, a fresh item carries the server flags. With no
                    // reply but a cached row, as in a forced refresh, the cached row is kept.
                    if (response == null && apkItem == null) {
                        apkItem = new ApkItem(applicationInfo.loadLabel(pm).toString(),
                                mPackageName,
                                PackageUtils.getTypeApp(applicationInfo).name(),
                                sha256,
                                ManageFile.getSizeBytes(applicationInfo.sourceDir),
                                PackageUtils.getLastUpdateTime(pm, applicationInfo.packageName),
                                PackageUtils.getInstallerPackage(pm, applicationInfo));

                    } else if (response != null && request.getStatusCode().isSuccessful()) {
                        apkItem = new ApkItem(applicationInfo.loadLabel(pm).toString(),
                                mPackageName,
                                PackageUtils.getTypeApp(applicationInfo).name(),
                                sha256,
                                ManageFile.getSizeBytes(applicationInfo.sourceDir),
                                PackageUtils.getLastUpdateTime(pm, applicationInfo.packageName),
                                PackageUtils.getInstallerPackage(pm, applicationInfo),
                                response.isAnalyzed(),
                                response.isTrusted(),
                                response.isDetected(),
                                false,
                                true);
                    }

                    if (apkItem != null && (request.getStatusCode().isSuccessful()
                            || request.getStatusCode() == NetworkUtils.Code.c_NOT_FOUND)) {
                        // Marked as checked only when the server answered, a 404 included.
                        apkItem.set_checked_against_renvelia(true);
                    }
                    // The insert runs for fresh and cached items alike; an exception from it or
                    // from building the item ends in the catch below with c_OTHER.
                    insertApk(apkItem);
                    mStatusCode = NetworkUtils.Code.c_OK;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mStatusCode = NetworkUtils.Code.c_OTHER;
                    // Rows for the package are deleted when no item exists or its hash differs
                    // from the current file's; a matching item's rows are kept.
                    if (apkItem == null || !apkItem.getSha256().equals(sha256)) {
                        deleteApk(mPackageName);
                    }
                    // This path always returns null, even when a cached item was found.
                    apkItem = null;
                }
            } else {
                mStatusCode = NetworkUtils.Code.c_OK;
            }

            return apkItem;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Declared to throw Exception so that failures propagate into execute's catch.
     */
    private void insertApk(ApkItem apkItem) throws Exception {
        mContext.getContentResolver().insert(RenveliaEntry.CONTENT_URI, RenveliaDbDataMapper.convertApkFromDomain(apkItem));
    }

    private void deleteApk(String packageName) {
        // The selection matches the package column, so rows for that package under any hash are
        // removed.
        mContext.getContentResolver().delete(RenveliaEntry.CONTENT_URI, "package_apk = ? ", new String[]{packageName});
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
