/*
 * Produces the list of installed apps, either from the cached content-provider table or by
 * rescanning the package manager. When the table has rows and no refresh is forced, each row is
 * mapped back to an ApkItem. Otherwise the existing rows are deleted, each app returned by the
 * hash scan becomes an ApkItem, and the whole list is bulk-inserted. The status is c_OK on either
 * path unless the list ends up empty, which reports c_UNKNOWN.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.bd.RenveliaDbDataMapper;
import com.renvelia.sdk_android.domain.models.ApkItem;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.ManageFile;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class GetAllApksCommand implements Command<List<ApkItem>> {

    private static final String TAG = GetAllApksCommand.class.getSimpleName();

    private Context mContext;
    /**
     * Stays c_OTHER until execute runs.
     */
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;
    /**
     * When true, execute skips the cached rows and rebuilds the table even though it has data.
     */
    private boolean mForceToUpdate;

    public GetAllApksCommand(Context context, boolean forceToUpdate) {
        mContext = context;
        mForceToUpdate = forceToUpdate;
    }

    @Override
    public List<ApkItem> execute() {
        List<ApkItem> list = new ArrayList<>();
        boolean hasData = RenveliaDBUtils.hasData(mContext);

        if (hasData && !mForceToUpdate) {
            Cursor cursor = mContext.getContentResolver().query(RenveliaContract.RenveliaEntry.CONTENT_URI, null, null, null, null);

            // A null cursor leaves the list empty, which turns the status into c_UNKNOWN below.
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        ApkItem apk = RenveliaDbDataMapper.convertApkToDomain(cursor);
                        list.add(apk);
                    }
                } finally {
                    // Closing in finally releases the cursor even when mapping a row throws.
                    cursor.close();
                }
            }
            mStatusCode = NetworkUtils.Code.c_OK;
        } else {
            // Clearing before the insert means apps missing from this scan do not keep old rows in
            // the table.
            if (hasData) {
                mContext.getContentResolver().delete(RenveliaContract.RenveliaEntry.CONTENT_URI, null, null);
            }

            // process list => refresh data.
            PackageManager pm = mContext.getPackageManager();
            List<Pair<String, ApplicationInfo>> apkInfos = PackageUtils.calculateAllApkHashesFast(pm);

            for (Pair<String, ApplicationInfo> value : apkInfos) {
                ApkItem apkItem = getApkItem(pm, value);
                list.add(apkItem);
            }
            // The table is filled from the same list that is returned, so the next call without
            // force reads back this scan.
            insertApks(RenveliaDbDataMapper.convertApksFromDomain(list));
            mStatusCode = NetworkUtils.Code.c_OK;
        }

        // An empty list on either path, e.g. no readable rows or a scan that found nothing,
        // reports c_UNKNOWN even though the step itself finished.
        if (list.isEmpty()) {
            mStatusCode = NetworkUtils.Code.c_UNKNOWN;
        }

        return list;
    }


    /**
     * Builds one ApkItem from a (hash, ApplicationInfo) pair, taking the label, package name, app
     * type, the pair's hash, the size of sourceDir, last update time and installer. It returns
     * null if a package lookup throws NameNotFoundException.
     */
    private ApkItem getApkItem(PackageManager pm, final Pair<String, ApplicationInfo> value) {
        ApkItem apkItem;
        final ApplicationInfo applicationInfo = value.second;
        final String sha256 = value.first;

        try {

            apkItem = new ApkItem(applicationInfo.loadLabel(pm).toString(),
                    applicationInfo.packageName,
                    PackageUtils.getTypeApp(applicationInfo).name(),
                    sha256,
                    ManageFile.getSizeBytes(applicationInfo.sourceDir),
                    PackageUtils.getLastUpdateTime(pm, applicationInfo.packageName),
                    PackageUtils.getInstallerPackage(pm, applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            apkItem = null;
        }
        return apkItem;
    }


    /**
     * Any exception from bulkInsert is printed and swallowed, so execute still returns the scanned
     * list with c_OK when the write fails.
     */
    private void insertApks(ContentValues[] values) {
        try {

            mContext.getContentResolver().bulkInsert(RenveliaContract.RenveliaEntry.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
