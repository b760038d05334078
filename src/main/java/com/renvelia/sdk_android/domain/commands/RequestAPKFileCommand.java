/*
 * Gives a verdict for an APK file on disk, by its SHA-256, with no local caching. After ensuring
 * device registration, it asks the service about the hash, and a reply supplies the analyzed,
 * trusted and detected flags directly. With no reply, it checks whether the hash is stored and, if
 * so, whether it is among the unwanted APKs; analyzed is then true, and trusted and detected are
 * opposite values taken from that list. Only a registration failure or missing API secret returns
 * null; every other outcome returns an ApkSimplified.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.Context;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.domain.models.ApkSimplified;
import com.renvelia.sdk_android.domain.models.ResponseConsultApk;
import com.renvelia.sdk_android.tools.HashGenerator;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
public class RequestAPKFileCommand implements Command<ApkSimplified> {

    private Context mContext;
    /**
     * The file at this path is hashed directly, without the package manager.
     */
    private String mPath;

    private static final String TAG = RequestAPKFileCommand.class.getName();
    private NetworkUtils.Code mStatusCode;

    public RequestAPKFileCommand(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    @Override
    public ApkSimplified execute() {

        String sha256 = HashGenerator.generateSHA256F(mPath);
        ApiSecret apiSecret = Util.getApiSecret(mContext);
        CreateDeviceCommand createCmd = new CreateDeviceCommand(mContext);
        String token = createCmd.execute();

        // Every registration failure, and a missing API secret, is reported as c_OTHER, not as the
        // underlying code.
        if (createCmd.getStatusCode() != NetworkUtils.Code.c_OK || apiSecret == null) {
            mStatusCode = NetworkUtils.Code.c_OTHER;
            return null;
        }

        RequestAPKRequest request = new RequestAPKRequest(token, apiSecret.getSdkToken(), apiSecret.getUserIdentify(), sha256);
        ResponseConsultApk response = request.execute();
        // Set to c_OK even when the response is null; the follow-up requests below then overwrite
        // it with their own codes.
        mStatusCode = NetworkUtils.Code.c_OK;
        if (response != null) {

            boolean isAnalyzed = response.isAnalyzed();
            boolean isTrusted = response.isTrusted();
            boolean isDetected = response.isDetected();

            return new ApkSimplified(sha256, isAnalyzed, isTrusted, isDetected);
        } else {
            CheckStoredAPKsRequest checkStoredAPKsRequest = new CheckStoredAPKsRequest(token, apiSecret.getSdkToken(),
                    apiSecret.getUserIdentify(), new String[]{sha256});
            // The request is built with a one-element array, so the map is read by that single
            // hash.
            Map<String, Boolean> resultMap = checkStoredAPKsRequest.execute();
            mStatusCode = checkStoredAPKsRequest.getStatusCode();
            if (resultMap != null) {
                boolean isStored = resultMap.get(sha256);

                if (isStored) {
                    CheckAllAPKsRequest checkAllAPKsRequest = new CheckAllAPKsRequest(token, apiSecret.getSdkToken(),
                            apiSecret.getUserIdentify(), new String[]{sha256});

                    List<String> unwantedAPKs = checkAllAPKsRequest.execute();
                    mStatusCode = checkAllAPKsRequest.getStatusCode();
                    // A null list from a failed request leaves the file unknown, with all flags
                    // false below.
                    boolean isUnwanted = unwantedAPKs != null && unwantedAPKs.size() > 0;

                    // For example, a list ["x"] gives analyzed true, trusted false, detected true,
                    // and an empty list gives true, true, false.
                    if (unwantedAPKs != null) return new ApkSimplified(sha256, true, !isUnwanted, isUnwanted);
                }
            }
        }
        // A file that is not stored, or whose stored or unwanted check failed, gets all flags false.
        return new ApkSimplified(sha256, false, false, false);
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
