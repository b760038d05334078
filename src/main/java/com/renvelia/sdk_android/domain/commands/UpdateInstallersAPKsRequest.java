/*
 * Sends the device's APK installer sources to the API. The constructor turns the map into a JSON
 * body once, and execute POSTs that body to devices/{androidId}/sources with the same auth headers
 * as the other requests. The result goes into mStatusCode for getStatusCode. All instances share
 * one lazily built client with two-minute timeouts.
 */
package com.renvelia.sdk_android.domain.commands;

import android.net.Uri;
import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that update the information about the installers APKs in the the API
 */
class UpdateInstallersAPKsRequest implements Command<Boolean> {

    private static final String TAG = UpdateInstallersAPKsRequest.class.getName();

    private static final String URL = RenveliaApp.instance.getString(R.string.sdk_api_url);

    private static OkHttpClient sClient = null;

    private String mAuthorization;
    private String mSdkToken;
    private String mUserId;

    private String mAndroidId;
    private String mInstallersApks;

    /**
     * Stays c_OTHER when execute returns before any HTTP exchange, as when the body could not be
     * built.
     */
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    /**
     * @param authorization is the authorization that was generated later
     *                      registered in the device
     * @param sdkToken      is the token of the SDK
     * @param userId        is the user identifier in the company's system
     * @param androidId     is the identifier of the device
     * @param installers    Map with the APK information
     */
    public UpdateInstallersAPKsRequest(String authorization, String sdkToken, String userId,
                                       String androidId, Map<String, String> installers) {
        mAuthorization = authorization;
        mSdkToken = sdkToken;
        mUserId = userId;
        mAndroidId = androidId;
        try {
            // If building the body throws, mInstallersApks stays null and execute then sends
            // nothing.
            mInstallersApks = parserInstallers(installers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean execute() {
        boolean isOkhttp3 = DependenciesUtils.hasOKHttpOnClasspath();
        if (isOkhttp3) {
            // A null body here means the constructor's parsing failed, so execute only logs and
            // returns false.
            if (mInstallersApks != null) {
                // The static client is built by the first call and reused by later instances.
                if (sClient == null)
                    sClient = createClient();
                try {
                    Request request = new Request.Builder()
                            .url(getUrl(mAndroidId))
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Authorization", mAuthorization)
                            .addHeader("X-SDK-TOKEN", mSdkToken)
                            .addHeader("User-Identify", mUserId)
                            .post(RequestBody.create(MediaType.parse("application/json"), mInstallersApks))
                            .build();

                    Response response = FirebasePerfOkHttpClient.execute(sClient.newCall(request));
                    // Closing releases the connection without reading the body, since only the
                    // status code is needed. isSuccessful still works after close.
                    response.close();
                    if (response.isSuccessful()) {
                        mStatusCode = NetworkUtils.Code.c_OK;
                        return true;
                    } else {
                        // Non-2xx codes are mapped through NetworkUtils.Code, so callers can tell,
                        // for example, a 404 from a 429.
                        mStatusCode = NetworkUtils.Code.getCode(response.code());
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // Network failures report c_UNKNOWN and fall through to return false.
                    mStatusCode = NetworkUtils.Code.c_UNKNOWN;
                }
            } else {
                Log.e(TAG, "Null is not a valid hash");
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
        // Only connect and read timeouts are raised to 120000 ms; the write timeout keeps OkHttp's
        // default.
        return new OkHttpClient.Builder()
                .connectTimeout(120000L, TimeUnit.MILLISECONDS)
                .readTimeout(120000L, TimeUnit.MILLISECONDS)
                .build();
    }

    private String getUrl(String deviceId) {
        Uri.Builder uri = Uri.parse(URL).buildUpon();
        // appendPath encodes each segment, so an id containing "/" stays one path segment, giving
        // base/devices/{id}/sources.
        uri.appendPath("devices").appendPath(deviceId).appendPath("sources");
        return uri.build().toString();
    }

    /**
     * Each map entry becomes one object, so {"x.apk"→"y"} yields
     * {"sources":[{"apk":"x.apk","apk_source":"y"}]}. An entry whose put fails is skipped, and the
     * rest are still sent.
     */
    private String parserInstallers(Map<String, String> map) throws JSONException {
        JSONArray array = new JSONArray();
        for (String key : map.keySet()) {
            try {
                JSONObject object = new JSONObject();
                object.put("apk", key);
                // With org.json, a null source leaves apk_source out of that object.
                object.put("apk_source", map.get(key));
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject json = new JSONObject();
        json.put("sources", array);
        return json.toString();
    }
}
