package com.renvelia.sdk_android.domain.commands;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

import java.util.List;

/**
 * Command to update a device that prevously was registered Update
 * the list of installed APKs and the information of the device
 */
public class UpdateDeviceCommand implements Command<Boolean> {

    private static final String TAG = UpdateDeviceCommand.class.getName();

    private String[] mApks;
    private Context mContext;

    /**
     * No default value, so this is null until execute runs.
     */
    private NetworkUtils.Code mStatusCode;

    /**
     * @param apks is the array of APKs that are installed in the phone
     */
    @Deprecated
    public UpdateDeviceCommand(String[] apks) {
        // The deprecated forms use RenveliaApp.instance as the context.
        this(RenveliaApp.instance, apks);
    }

    /**
     * @param apks is the array of APKs that are installed in the phone
     */
    @Deprecated
    public UpdateDeviceCommand(List<String> apks) {
        this(RenveliaApp.instance, apks);
    }

    /**
     * @param context is the context that is needed get the APKs
     * @param apks    is the array of APKs that are installed in the phone
     */
    public UpdateDeviceCommand(Context context, String[] apks) {
        mContext = context;
        mApks = apks;
    }

    /**
     * @param context is the context that is needed get the APKs
     * @param apks    is the array of APKs that are installed in the phone
     */
    public UpdateDeviceCommand(Context context, List<String> apks) {
        this(context, apks.toArray(new String[apks.size()]));
    }

    /**
     * @param context is the context that is needed get the APKs
     */
    public UpdateDeviceCommand(Context context) {
        mContext = context;
        // Hashes are read once here, so rows added after construction are not sent by this
        // instance.
        mApks = getApksHashesFromDB(context);
    }

    @Override
    public Boolean execute() {
        ApiSecret secret = Util.getApiSecret(mContext);

        String androidId = Util.getAndroidId(mContext);
        String model = Util.getDeviceModel();
        String manufactured = Util.getDeviceManufactured();

        CreateDeviceCommand deviceCommand = new CreateDeviceCommand(mContext);
        String authorization = deviceCommand.execute();
        mStatusCode = deviceCommand.getStatusCode();
        // Returns null rather than false when no device token is obtained, so callers face three
        // outcomes.
        if (mStatusCode != NetworkUtils.Code.c_OK)
            return null;

        // A null secret returns false while mStatusCode still holds the c_OK from device creation.
        if (secret != null) {
            UpdateDeviceRequest request = new UpdateDeviceRequest(authorization, secret.getSdkToken(),
                    secret.getUserIdentify(), androidId, model, manufactured, mApks);
            boolean success = request.execute();
            mStatusCode = request.getStatusCode();
            return success;
        }
        return false;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }

    /**
     * Returns null when the query yields no cursor and an empty array when the table has no rows.
     * UpdateDeviceRequest omits "apks" only for null.
     */
    private String[] getApksHashesFromDB(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String[] hashes = null;

        String[] projection = new String[]{"sha256"};

        Cursor cursor = resolver.query(RenveliaContract.RenveliaEntry.CONTENT_URI,
                projection, null, null, null);

        try {
            if (cursor != null) {
                int i = 0;
                // The array is sized from getCount, so the index cannot outrun it while iterating
                // the same cursor.
                hashes = new String[cursor.getCount()];
                while (cursor.moveToNext()) {
                    hashes[i] = cursor.getString(0);
                    i++;
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return hashes;
    }
}
