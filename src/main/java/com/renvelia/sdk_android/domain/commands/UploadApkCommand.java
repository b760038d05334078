package com.renvelia.sdk_android.domain.commands;

import android.content.Context;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

/**
 * Registers the device, then uploads one APK file. execute returns null, not false, when
 * registration fails or no secret is stored, and getStatusCode tells these cases apart.
 */
public class UploadApkCommand implements Command<Boolean> {

    private static final String TAG = UploadApkCommand.class.getName();

    private Context mContext;
    private String mPath;
    private String mHash;
    private NetworkUtils.Code mStatusCode;

    /**
     * Process upload a apk.
     *
     * @param context   The context where is executing this class.
     * @param path      The path of file apk.
     */
    public UploadApkCommand(Context context, String path) {
        // Without a hash, the request computes the sha256 from the file.
        this(context, path, null);
    }

    /**
     * Process upload a apk.
     *
     * @param context   The context where is executing this class.
     * @param path      The path of file apk.
     * @param hash      The hash of file apk.
     */
    public UploadApkCommand(Context context, String path, String hash) {
        mContext = context;
        mPath = path;
        mHash = hash;
    }

    @Override
    public Boolean execute() {
        final ApiSecret apiSecret = Util.getApiSecret(mContext);
        final CreateDeviceCommand command = new CreateDeviceCommand(mContext);
        final String authorization = command.execute();

        if (command.getStatusCode() != NetworkUtils.Code.c_OK) {
            mStatusCode = command.getStatusCode();
            return null;
        }

        if (apiSecret != null) {
            final UploadApkRequest uploadApk = new UploadApkRequest(authorization, apiSecret.getSdkToken(),
                    apiSecret.getUserIdentify(), mPath, mHash);
            final boolean response = uploadApk.execute();
            // The status comes from the request, so a size or transport failure shows up here.
            mStatusCode = uploadApk.getStatusCode();

            return response;
        }

        mStatusCode = NetworkUtils.Code.c_UNKNOWN;

        return null;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
