package com.renvelia.sdk_android.domain.commands;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.domain.models.ApkItem;
import com.renvelia.sdk_android.domain.models.ResponseConsultApk;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to get all the APKs that are consulted with the API
 */
public class RequestAllApksCommand implements Command<List<ApkItem>> {

    private static final String TAG = "RequestAllApksCommand";

    private Context mContext;
    private boolean mForceToUpload;

    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    /**
     * @param context is the context that is needed get the APKs
     */
    public RequestAllApksCommand(Context context, boolean forceToUpload) {
        mContext = context;
        mForceToUpload = forceToUpload;
    }

    @Override
    public List<ApkItem> execute() {
        List<ApkItem> apkItems = new GetAllApksCommand(mContext, false).execute();
        // With reports already stored and no forced upload, no network call is made and the local
        // list is returned with c_OK.
        if (RenveliaDBUtils.hasReports(mContext) && !mForceToUpload) {
            mStatusCode = NetworkUtils.Code.c_OK;
        } else {
            ApiSecret apiSecret = Util.getApiSecret(mContext);

            CreateDeviceCommand deviceCommand = new CreateDeviceCommand(mContext);
            String authorization = deviceCommand.execute();

            // Without a device token the API calls cannot be authorised, so this returns null with
            // the device command's code. That null is distinct from the empty-list case below.
            if (deviceCommand.getStatusCode() != NetworkUtils.Code.c_OK) {
                mStatusCode = deviceCommand.getStatusCode();
                return null;
            }

            // One request object serves every APK; only its hash changes per iteration.
            RequestAPKRequest request = new RequestAPKRequest(authorization, apiSecret.getSdkToken(), apiSecret.getUserIdentify());
            ApkItem item;
            ResponseConsultApk consultApk;

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            int i;
            for (i = 0; i < apkItems.size(); i++) {
                item = apkItems.get(i);
                request.changeHash(item.getSha256());
                consultApk = request.execute();
                NetworkUtils.Code code = request.getStatusCode();
                // A 404 still marks the APK as checked. consultApk is null then, so only
                // checked_against_renvelia is written. Other failures, apart from rate limiting,
                // leave the row untouched.
                if (code.isSuccessful() || code == NetworkUtils.Code.c_NOT_FOUND) {
                    operations.add(getOpUpdateApkItem(item.getSha256(), consultApk));
                } else if (request.getStatusCode() == NetworkUtils.Code.c_TO_MANY_REQUEST) {
                    try {
                        // On rate limiting, wait a minute, build a fresh request and retry the
                        // same index through the i-- below.
                        Thread.sleep(60 * 1000); //Lets try again in 1 minute
                        request = new RequestAPKRequest(authorization, apiSecret.getSdkToken(), apiSecret.getUserIdentify());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null;
                    }
                    i--; //Lets try the same apk again to see if the call does not fail to much
                }
            }

            // Every update is applied in one batch after the loop, so nothing is written until all
            // APKs have been queried.
            mStatusCode = NetworkUtils.Code.c_OK;
            executeOperations(operations);
        }
        // An empty list overrides any earlier c_OK, including on the cached path.
        if (apkItems.isEmpty()) mStatusCode = NetworkUtils.Code.c_UNKNOWN;
        return apkItems;
    }

    /**
     * Selects rows by sha256. The flags are written as 1/0 only when a report exists, and
     * checked_against_renvelia is always set to 1.
     */
    private ContentProviderOperation getOpUpdateApkItem(String hash, ResponseConsultApk response) {
        Uri uri = RenveliaContract.RenveliaEntry.CONTENT_URI;
        ContentValues values = new ContentValues();
        if (response != null) {
            values.put("analyzed", response.isAnalyzed() ? 1 : 0);
            values.put("trusted", response.isTrusted() ? 1 : 0);
            values.put("detected", response.isDetected() ? 1 : 0);
        }
        values.put("checked_against_renvelia", 1);

        return ContentProviderOperation.newUpdate(uri)
                .withSelection("sha256 = ? ", new String[]{hash})
                .withValues(values)
                .build();
    }

    /**
     * A batch failure is printed and execute reports c_OTHER.
     */
    private void executeOperations(ArrayList<ContentProviderOperation> operations) {
        try {
            mContext.getContentResolver().applyBatch(RenveliaContract.CONTENT_AUTHORITY, operations);
        } catch (Exception e) {
            e.printStackTrace();
            mStatusCode = NetworkUtils.Code.c_OTHER;
        }
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
