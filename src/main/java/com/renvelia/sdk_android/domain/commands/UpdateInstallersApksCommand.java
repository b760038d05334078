/*
 * Reports each sha256-to-installer pair stored in the local content provider to the remote API, in
 * pages of up to fifty. execute first gets an authorization from CreateDeviceCommand. It then
 * reads all rows with getAllApks and sends each full page, then the final partial page, through
 * updateInstallerApks. That method tries each page up to three times. The result is kept in
 * mStatusCode, which getStatusCode returns after execute.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

import java.util.Map;
import java.util.TreeMap;

public class UpdateInstallersApksCommand implements Command<Boolean> {

    /**
     * Page size: with 120 rows, pages of 50, 50 and a final 20 are sent.
     */
    private static final int BLOCK_SIZE = 50;

    private static final String TAG = UpdateInstallersApksCommand.class.getName();
    private static final String PREF_LAST_UPDATE = "last_update";

    private Context mContext;
    private NetworkUtils.Code mStatusCode;

    public UpdateInstallersApksCommand(Context context) {
        mContext = context;
    }

    @Override
    public Boolean execute() {
        final ApiSecret apiSecret = Util.getApiSecret(mContext);
        final CreateDeviceCommand command = new CreateDeviceCommand(mContext);
        final String authorization = command.execute();

        // A failed device registration stops the run before any rows are read, and that command's
        // status is passed through unchanged.
        if (command.getStatusCode() != NetworkUtils.Code.c_OK) {
            mStatusCode = command.getStatusCode();
            return false;
        }

        if (apiSecret != null) {
            final String androidId = Util.getAndroidId(mContext);
            boolean result = false;
            // TreeMap keys keep the hashes in sorted order, so pages fill in that order; duplicate
            // hashes in the table collapse to the last installer read.
            final Map<String, String> installers = getAllApks();
            Map<String, String> installersPage = new TreeMap<>();
            boolean success = true;

            for (String sha256 : installers.keySet()) {
                installersPage.put(sha256, installers.get(sha256));

                if (installersPage.size() == BLOCK_SIZE) {

                    success = updateInstallerApks(authorization, apiSecret, androidId, installersPage);
                    // A sent page is replaced by a fresh map. A page that still fails after its
                    // retries ends the run, and pages already sent stay sent.
                    if (success) installersPage = new TreeMap<>();
                    else {
                        mStatusCode = NetworkUtils.Code.c_UNKNOWN;
                        return false;
                    }
                }
            }

            // Sends the leftover rows when the count is not a multiple of BLOCK_SIZE; an empty
            // table sends nothing and still returns true.
            if (!installersPage.isEmpty()) {
                result = updateInstallerApks(authorization, apiSecret, androidId, installersPage);
                if (!result) {
                    mStatusCode = NetworkUtils.Code.c_UNKNOWN;
                    return false;
                }
            }

            mStatusCode = NetworkUtils.Code.c_OK;
            return true;
        }

        mStatusCode = NetworkUtils.Code.c_UNKNOWN;

        return false;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }

    private boolean updateInstallerApks(String authorization, ApiSecret apiSecret, String androidId,
                                        Map<String, String> installersPage) {
        boolean result = false;
        int countAttempts = 0;
        // The first success ends the loop, so a page is sent once, twice or three times.
        while (!result && countAttempts < 3) {
            result = new UpdateInstallersAPKsRequest(authorization, apiSecret.getSdkToken(),
                    apiSecret.getUserIdentify(), androidId, installersPage).execute();
            countAttempts++;
        }
        return result;
    }

    /**
     * Return a map of sha256 to installer for every entry found in the database.
     *
     * @return {Map<String, String>} Map of all found entries in the database.
     */
    private Map<String, String> getAllApks() {
        final Map<String, String> apks = new TreeMap<>();

        final Uri uri = RenveliaContract.RenveliaEntry.CONTENT_URI;
        final String[] projection = new String[]{"sha256", "installer"};
        final String where = null;
        final String[] selectionArgs = null;
        final String sortOrder = null;
        final Cursor cursor = mContext.getContentResolver()
                .query(uri, projection, where, selectionArgs, sortOrder);
        // A null cursor gives an empty map, which execute treats as nothing to send.
        if (cursor == null) return apks;
        try {
            final int sha256Index = cursor.getColumnIndex("sha256");
            final int installerIndex = cursor.getColumnIndex("installer");
            while (cursor.moveToNext()) {
                final String sha256 = cursor.getString(sha256Index);
                final String installer = cursor.getString(installerIndex);
                apks.put(sha256, installer);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return apks;
    }
}
