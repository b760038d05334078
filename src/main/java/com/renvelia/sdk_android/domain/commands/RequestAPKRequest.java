package com.renvelia.sdk_android.domain.commands;

import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.domain.models.ResponseConsultApk;
import com.renvelia.sdk_android.tools.NetworkUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to request the information about an APK so it
 * complains with the defined arch of every logic
 */
class RequestAPKRequest implements Command<ResponseConsultApk> {

    private static final String TAG = RequestAPKRequest.class.getName();

    private static final String URL = RenveliaApp.instance.getString(R.string.sdk_api_url) + "/apks/";

    /**
     * Shared by every instance and built lazily on the first execute that has a non-null hash.
     */
    private static OkHttpClient sClient = null;

    private String mAuthorization;
    private String mSdkToken;
    private String mUserId;

    private String mHash;

    /**
     * Stays c_OTHER until execute runs; a null hash or a missing OkHttp leaves it unchanged.
     */
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    /**
     * @param authorization is the authorization that was generated later
     *                      registered in the device
     * @param sdkToken      is the token of the SDK
     * @param userId        is the user identifier in the company's system
     * @param hash          is the SHA256 of the APK
     */
    public RequestAPKRequest(String authorization, String sdkToken, String userId, String hash) {
        this(authorization, sdkToken, userId);
        changeHash(hash);
    }

    /**
     * @param authorization is the authorization that was generated later
     *                      registered in the device
     * @param sdkToken      is the token of the SDK
     * @param userId        is the user identifier in the company's system
     */
    public RequestAPKRequest(String authorization, String sdkToken, String userId) {
        mAuthorization = authorization;
        mSdkToken = sdkToken;
        mUserId = userId;
    }

    /**
     * Provides a new hash
     *
     * @param hash is the SHA256 of the APK
     */
    public void changeHash(String hash) {
        mHash = hash;
    }

    @Override
    public ResponseConsultApk execute() {
        boolean isOkhttp3 = DependenciesUtils.hasOKHttpOnClasspath();
        if (isOkhttp3) {
            // A null hash is rejected here because URL + null would build a path ending in "null".
            if (mHash != null) {
                if (sClient == null) sClient = new OkHttpClient();

                try {
                    Request request = new Request.Builder()
                            .url(URL + mHash)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Authorization", mAuthorization)
                            .addHeader("X-SDK-TOKEN", mSdkToken)
                            .addHeader("User-Identify", mUserId)
                            .build();

                    Response response = FirebasePerfOkHttpClient.execute(sClient.newCall(request));
                    // The body is read before the status check, so it is consumed on both paths;
                    // only the success path parses it.
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        mStatusCode = NetworkUtils.Code.c_OK;
                        // If parser throws, the catch below replaces the c_OK just set with
                        // c_UNKNOWN and the method returns null.
                        return parser(body);
                    } else {
                        mStatusCode = NetworkUtils.Code.getCode(response.code());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mStatusCode = NetworkUtils.Code.c_UNKNOWN;
                }
            } else {
                Log.e(TAG, "Null is not a valid hash");
            }
        } else
            Log.e("Renvelia-sdk", "OkHttp3 class not found");
        return null;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }

    /**
     * app, package_name, sha256 and size are required, since getString and getInt throw when they
     * are absent. analyzed, trusted and detected default to false when missing.
     */
    private static ResponseConsultApk parser(String body) throws JSONException {
        JSONObject main = new JSONObject(body);
        String app = main.getString("app"),
                packageName = main.getString("package_name"),
                hash = main.getString("sha256");
        int size = main.getInt("size");

        boolean hasAnalyzed = main.has("analyzed") && main.getBoolean("analyzed"),
                hasTrusted = main.has("trusted") && main.getBoolean("trusted"),
                hasDetected = main.has("detected") && main.getBoolean("detected");

        return new ResponseConsultApk(app, packageName, hash, size, hasAnalyzed, hasTrusted, hasDetected);
    }
}
