package com.renvelia.sdk_android.domain.commands;

import android.net.Uri;
import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Request to update the registration id of a device in the API
 */
class UpdateGCMRequest implements Command<Boolean> {

    private static final String TAG = UpdateGCMRequest.class.getName();

    /**
     * Server address (a setting); getUrl adds the path.
     */
    private static final String URL = RenveliaApp.instance.getString(R.string.sdk_api_url);

    private static OkHttpClient sClient = null;

    private String mAuthorization;
    private String mSdkToken;
    private String mUserId;
    private String mAndroidId;
    private String mGCMId;

    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    /**
     * @param authorization is the authorization that was generated later
     *                      registered in the device
     * @param sdkToken      is the token of the SDK
     * @param userId        is the user identifier in the company's system
     * @param androidId     is the Android ID of the device.
     * @param gcmId         is the id that is given by GCM
     */
    public UpdateGCMRequest(String authorization, String sdkToken, String userId, String androidId,
                            String gcmId) {
        mAuthorization = authorization;
        mSdkToken = sdkToken;
        mUserId = userId;
        mAndroidId = androidId;
        mGCMId = gcmId;
    }

    @Override
    public Boolean execute() {
        boolean isOkhttp3 = DependenciesUtils.hasOKHttpOnClasspath();
        if (isOkhttp3) {
            // Built once with OkHttp's default timeouts and shared by all instances.
            if (sClient == null)
                sClient = createClient();
            try {
                JSONObject jsonObject = new JSONObject();
                // The token is sent with an "fcm_" prefix; for example, id abc is sent as
                // "fcm_abc".
                jsonObject.put("registration_id", "fcm_" + mGCMId);
                Request request = new Request.Builder()
                        .url(getUrl(mAndroidId))
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", mAuthorization)
                        .addHeader("X-SDK-TOKEN", mSdkToken)
                        .addHeader("User-Identify", mUserId)
                        .patch(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()))
                        .build();

                Response response = FirebasePerfOkHttpClient.execute(sClient.newCall(request));
                response.close();
                if (response.isSuccessful()) {
                    mStatusCode = NetworkUtils.Code.c_OK;
                    return true;
                } else {
                    mStatusCode = NetworkUtils.Code.getCode(response.code());
                }
            } catch (Exception e) {
                // Any exception, including one while building the JSON, ends as c_UNKNOWN and
                // false.
                e.printStackTrace();
                mStatusCode = NetworkUtils.Code.c_UNKNOWN;
            }
        } else
            Log.e("Renvelia-sdk", "OkHttp3 class not found");
        return false;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }

    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Builds devices/<deviceId>/update_registration_id on the host in URL. appendPath encodes the
     * id, so slashes in it do not add segments.
     */
    private String getUrl(String deviceId) {
        Uri.Builder uri = Uri.parse(URL).buildUpon();
        uri.appendPath("devices").appendPath(deviceId).appendPath("update_registration_id");
        return uri.build().toString();
    }
}
