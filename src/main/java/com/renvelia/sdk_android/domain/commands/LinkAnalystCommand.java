/*
 * Links this device to an analyst account using the given code. It first makes sure a device token
 * exists through CreateDeviceCommand and stops with that command's status if it is not c_OK. It
 * then sends the link request; on c_OK the token from the reply replaces the stored one and is
 * returned. Any other outcome, a missing API secret included, yields null with c_UNKNOWN.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.Context;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

public class LinkAnalystCommand implements Command<String> {

    private static final String TAG = LinkAnalystCommand.class.getName();

    private String mCode;
    private Context mContext;
    private NetworkUtils.Code mStatusCode;

    public LinkAnalystCommand(Context context, String code) {
        mContext = context;
        mCode = code;
    }

    @Override
    public String execute() {

        // Read before registration; CreateDeviceCommand reads the secret again on its own.
        ApiSecret apiSecret = Util.getApiSecret(mContext);
        CreateDeviceCommand createCmd = new CreateDeviceCommand(mContext);
        String token = createCmd.execute();

        if (createCmd.getStatusCode() != NetworkUtils.Code.c_OK) {
            mStatusCode = createCmd.getStatusCode();
            return null;
        }

        if (apiSecret != null) {
            LinkAnalystRequest linkRequest = new LinkAnalystRequest(token, apiSecret.getSdkToken(), apiSecret.getUserIdentify(), mCode);
            String renveliaToken = linkRequest.execute();

            // A failing link request's own code is not passed on; it is replaced by c_UNKNOWN.
            if (linkRequest.getStatusCode() == NetworkUtils.Code.c_OK) {
                Util.putToken(mContext, renveliaToken);
                mStatusCode = linkRequest.getStatusCode();
                return renveliaToken;
            }
        }

        mStatusCode = NetworkUtils.Code.c_UNKNOWN;
        return null;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
