package com.renvelia.sdk_android.domain.commands;

import android.content.Context;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

/**
 * Returns the stored device token and registers the device only when no token is stored. Status is
 * c_OK whenever a token comes from storage, or from a request whose device creation succeeded.
 */
class CreateDeviceCommand implements Command<String> {

    private static final String TAG = CreateDeviceCommand.class.getName();
    private Context mContext;
    private NetworkUtils.Code mStatusCode;

    @Deprecated
    public CreateDeviceCommand() {
        this(RenveliaApp.instance);
    }

    CreateDeviceCommand(Context context) {
        mContext = context;
    }

    @Override
    public String execute() {
        ApiSecret apiSecret;
        String token = Util.getToken(mContext);

        // A null token and an empty token both count as absent, so either one triggers
        // registration.
        if ((token != null) && (!token.equals(""))) {
            mStatusCode = NetworkUtils.Code.c_OK;
            return Util.getToken(mContext);
        }

        apiSecret = Util.getApiSecret(mContext);
        if (apiSecret == null) {
            mStatusCode = NetworkUtils.Code.c_OTHER;
            return null;
        }
        String sdkToken = apiSecret.getSdkToken();
        String userToken = apiSecret.getUserIdentify();
        String androidId = Util.getAndroidId(mContext);
        String model = Util.getDeviceModel();
        String manufacturer = Util.getDeviceManufactured();

        CreateDeviceRequest createDeviceRequest = new CreateDeviceRequest(sdkToken, userToken, androidId, model, manufacturer);
        String renveliaToken = createDeviceRequest.execute();

        NetworkUtils.Code code = createDeviceRequest.getStatusCode();
        if (renveliaToken != null && (code == NetworkUtils.Code.c_OK || code == NetworkUtils.Code.c_CREATED)) {
            mStatusCode = NetworkUtils.Code.c_OK;
            Util.putToken(mContext, renveliaToken);
        } else {
            mStatusCode = code;
        }

        // This reads storage back instead of returning renveliaToken. When the request fails
        // nothing is written here.
        return Util.getToken(mContext);
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
