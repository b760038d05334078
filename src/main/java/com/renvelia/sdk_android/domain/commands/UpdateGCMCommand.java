package com.renvelia.sdk_android.domain.commands;

import android.content.Context;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

/**
 * Command used to refresh/set the GCM id on Renvelia API
 */
public class UpdateGCMCommand implements Command<Boolean> {

    private static final String TAG = UpdateGCMCommand.class.getName();

    private Context mContext;
    private String mGCMId;

    private NetworkUtils.Code mStatusCode;

    /**
     * @param context is the context that is needed to perform some actions (e.g Get the database)
     * @param gcmId   is the new id given by google
     */
    public UpdateGCMCommand(Context context, String gcmId) {
        mContext = context;
        mGCMId = gcmId;
    }

    @Override
    public Boolean execute() {
        // The secret is fetched before device creation but checked only after it.
        ApiSecret secret = Util.getApiSecret(mContext);

        String androidId = Util.getAndroidId(mContext);
        CreateDeviceCommand deviceCommand = new CreateDeviceCommand(mContext);
        String authorization = deviceCommand.execute();
        mStatusCode = deviceCommand.getStatusCode();
        // Null when the device cannot be created, false when the secret is missing or the update
        // fails, true on success.
        if (mStatusCode != NetworkUtils.Code.c_OK)
            return null;

        if (secret != null) {
            UpdateGCMRequest request = new UpdateGCMRequest(authorization, secret.getSdkToken(),
                    secret.getUserIdentify(), androidId,mGCMId);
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
}
