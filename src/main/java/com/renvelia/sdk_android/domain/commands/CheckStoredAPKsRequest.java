/*
 * Posts a JSON array of apk hashes to the vendor's check_stored_apks endpoint and returns a map
 * from each returned sha256 to its "stored" boolean. Both constructors end by serializing the
 * hashes into one JSON array string, which execute sends with the authorization, SDK token and
 * user headers. The client waits up to 30 seconds to connect and up to 30 seconds to read. The
 * status is c_OK on a successful response and mapped from the HTTP code otherwise. It becomes
 * c_UNKNOWN on IO or JSON errors and stays c_OTHER when OkHttp is missing.
 */
package com.renvelia.sdk_android.domain.commands;

import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends apk hashes to the server and returns, for each hash, whether the
 * server has it stored.
 */
class CheckStoredAPKsRequest implements Command<Map<String, Boolean>> {

    private static final String TAG = CheckStoredAPKsRequest.class.getName();
    /**
     * Built when the class loads, which needs RenveliaApp.instance to be set first.
     */
    private static final String URL = RenveliaApp.instance.getString(R.string.sdk_vendor_url) + "/check_stored_apks";
    private static OkHttpClient sClient;

    private String mAuthorization;
    private String mSdkToken;
    private String mUserId;
    private String mHashes;
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    public CheckStoredAPKsRequest(String authorization, String sdkToken, String userId, String[] hashes) {
        this.mAuthorization = authorization;
        this.mSdkToken = sdkToken;
        this.mUserId = userId;

        JSONArray jsonHashes = new JSONArray();
        for (String hash : hashes) {
            jsonHashes.put(hash);
        }

        this.mHashes = jsonHashes.toString();
    }

    public CheckStoredAPKsRequest(String authorization, String sdkToken, String userId, List<String> hashes) {
        this(authorization, sdkToken, userId, hashes.toArray(new String[hashes.size()]));
    }

    @Override
    public Map<String, Boolean> execute() {
        if (DependenciesUtils.hasOKHttpOnClasspath()) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            try {

                Request request = new Request.Builder()
                        .url(URL)
                        .addHeader("Content-Type", "application/json; charset=utf8")
                        .addHeader("Authorization", mAuthorization)
                        .addHeader("X-SDK-TOKEN", mSdkToken)
                        .addHeader("User-Identify", mUserId)
                        .post(RequestBody.create(null, mHashes))
                        .build();

                // Get the response
                Response response = FirebasePerfOkHttpClient.execute(sClient.newCall(request));
                // The body is read before the success check, and it is used only for a successful
                // response.
                String responseBodyString = response.body().string();

                if (response.isSuccessful()) {
                    mStatusCode = NetworkUtils.Code.c_OK;
                    // The response is a JSONArray of objects with "sha256" and "stored" fields
                    JSONArray jsonArray = new JSONArray(responseBodyString);
                    Map<String, Boolean> sha256sList = new HashMap<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is turned back into text and parsed again, so an element
                        // that is not an object throws a JSONException and the status ends as
                        // c_UNKNOWN.
                        JSONObject object = new JSONObject(jsonArray.get(i).toString());
                        // A hash that appears twice keeps the stored value of its last occurrence.
                        sha256sList.put(object.getString("sha256"), object.getBoolean("stored"));
                    }

                    return sha256sList;
                } else {
                    mStatusCode = NetworkUtils.Code.getCode(response.code());
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                mStatusCode = NetworkUtils.Code.c_UNKNOWN;
            }
        } else {
            Log.e("Renvelia-sdk", "OkHttp3 class not found");
        }
        return null;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
