package com.renvelia.sdk_android.domain.commands;

import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request to update a device that prevously was registered Update
 * the list of installed APKs and the information of the device
 */
class UpdateDeviceRequest implements Command<Boolean> {

    private static final String TAG =  UpdateDeviceRequest.class.getName();

    private static final String URL = RenveliaApp.instance.getString(R.string.sdk_api_url) + "/devices/";

    /**
     * Rebuilt on every execute with 90-second timeouts, so it is never reused across calls.
     */
    private static OkHttpClient sClient = null;

    private String mAuthorization;
    private String mSdkToken;
    private String mUserId;

    private String mAndroidId;
    private String mModel;
    private String mManufactured;
    private String[] mApks;

    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    /**
     * @param authorization is the authorization that was generated later
     *                      registered in the device
     * @param sdkToken      is the token of the SDK
     * @param userId        is the user identifier in the company's system
     * @param androidId     is the identifier of the device
     * @param model         is the model of the device
     * @param manufactured  is the name of the manufacturer of the device
     */
    public UpdateDeviceRequest(String authorization, String sdkToken, String userId, String androidId,
                               String model, String manufactured) {
        mAuthorization = authorization;
        mSdkToken = sdkToken;
        mUserId = userId;
        mAndroidId = androidId;
        mModel = model;
        mManufactured = manufactured;
    }

    /**
     * @param authorization is the authorization that was generated later
     *                      registered in the device
     * @param sdkToken      is the token of the SDK
     * @param userId        is the user identifier in the company's system
     * @param androidId     is the identifier of the device
     * @param model         is the model of the device
     * @param manufactured  is the name of the manufacturer of the device
     * @param apks          is the list of APKs hash that the device contains
     */
    public UpdateDeviceRequest(String authorization, String sdkToken, String userId, String androidId,
                               String model, String manufactured, String[] apks) {
        this(authorization, sdkToken, userId, androidId, model, manufactured);
        mApks = apks;
    }

    @Override
    public Boolean execute() {
        boolean isOkhttp3 = DependenciesUtils.hasOKHttpOnClasspath();

        if (isOkhttp3) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(90L, TimeUnit.SECONDS)
                    .readTimeout(90L, TimeUnit.SECONDS)
                    .writeTimeout(90L, TimeUnit.SECONDS)
                    .build();

            JSONObject json = new JSONObject();
            try {
                json.put("android_id", mAndroidId);
                json.put("model", mModel);
                json.put("manufactured", mManufactured);

                // "apks" is sent only when an array was given. An empty array sends an empty list,
                // while null leaves the key out.
                if (mApks != null) {
                    JSONArray array = new JSONArray();
                    for (String hash : mApks)
                        array.put(hash);
                    json.put("apks", array);
                }

                Request request = new Request.Builder()
                        .url(URL + mAndroidId)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("Authorization", mAuthorization)
                        .addHeader("X-SDK-TOKEN", mSdkToken)
                        .addHeader("User-Identify", mUserId)
                        .put(RequestBody.create(null, json.toString()))
                        .build();

                Response response = FirebasePerfOkHttpClient.execute(sClient.newCall(request));
                // The status is recorded before the body is read, so an IOException while reading
                // overwrites it with c_UNKNOWN.
                mStatusCode = NetworkUtils.Code.getCode(response.code());
                // Reading the whole body also closes it, releasing the connection.
                response.body().string();
                return response.isSuccessful();
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        } else Log.e("Renvelia-sdk", "OkHttp3 class not found");

        // Reached on every path except a completed HTTP exchange.
        mStatusCode = NetworkUtils.Code.c_UNKNOWN;
        return false;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
