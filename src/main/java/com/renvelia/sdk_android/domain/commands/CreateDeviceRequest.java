/*
 * Registers this device with the scan service in up to two POSTs and returns the auth token from
 * the first reply. execute first checks that OkHttp can be loaded, then posts the Android ID to
 * the register endpoint with the SDK token header; a successful reply must carry a "token" field.
 * Unless that reply says the device already exists, a second POST sends ID, model and manufacturer
 * to the devices endpoint, authorized with that token. mStatusCode holds the code of the last
 * reply seen, or c_UNKNOWN on a missing library, JSON or I/O error, and callers read it through
 * getStatusCode after execute.
 */
package com.renvelia.sdk_android.domain.commands;

import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class CreateDeviceRequest implements Command<String> {

    private final static String TAG = CreateDeviceRequest.class.getName();
    /**
     * Both URLs are built once, when the class is initialised, from the app's string resource, so
     * RenveliaApp.instance must already be non-null when this class is first used.
     */
    private final static String REGISTER_DEVICE_URL = RenveliaApp.instance.getString(R.string.sdk_scan_service_url) + "/register_device";
    private final static String CREATE_DEVICE_URL = RenveliaApp.instance.getString(R.string.sdk_scan_service_url) + "/devices";
    /**
     * Static and shared by all instances, but each execute replaces it with a new client.
     */
    private static OkHttpClient sClient;
    private String mSdkToken;
    private String mUserId;
    private String mModel;
    private String mManufactured;
    private String mAndroidId;
    /**
     * c_OTHER is what getStatusCode reports until execute has set a status.
     */
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    CreateDeviceRequest(String sdkToken, String userToken, String androidId, String model, String manufactured) {
        mSdkToken = sdkToken;
        mUserId = userToken;
        mAndroidId = androidId;
        mModel = model;
        mManufactured = manufactured;
    }

    @Override
    public String execute() {

        // Class.forName probes for OkHttp so that its absence gives null with c_UNKNOWN instead of
        // failing on the first OkHttp reference below.
        if (!DependenciesUtils.hasOKHttpOnClasspath()) {
            Log.e("Renvelia-sdk", "OkHttp3 class not found");
            mStatusCode = NetworkUtils.Code.c_UNKNOWN;
            return null;
        }


        sClient = new OkHttpClient();

        try {
            // Create Request-Body
            JSONObject jsonRegister = new JSONObject();


            jsonRegister.put("android_id", mAndroidId);

            // Send Request
            Request.Builder builderRegister = new Request.Builder()
                    .url(REGISTER_DEVICE_URL)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-SDK-TOKEN", mSdkToken)
                    .post(RequestBody.create(null, jsonRegister.toString()));

            Request registerRequest = builderRegister.build();
            Call call = sClient.newCall(registerRequest);
            // The call runs synchronously on the calling thread, so execute must not run on
            // Android's main thread.
            Response response = FirebasePerfOkHttpClient.execute(call);

            // The body is read before the status is checked, so error replies are consumed too.
            String body = response.body().string();
            // This is the register reply's status; it is overwritten below if the second request
            // runs.
            mStatusCode = NetworkUtils.Code.getCode(response.code());
            if (response.isSuccessful()) {

                JSONObject object = new JSONObject(body);
                // getString throws JSONException when "token" is absent, which ends in the catch
                // with null and c_UNKNOWN.
                String token = object.getString("token");

                // A missing "device_exists" key counts as false, so the device gets created.
                boolean existsDevice = object.has("device_exists") && object.getBoolean("device_exists");
                if (!existsDevice) {
                    // Register device and get token
                    JSONObject jsonPost = new JSONObject();

                    jsonPost.put("android_id", mAndroidId);
                    jsonPost.put("model", mModel);
                    jsonPost.put("manufactured", mManufactured);

                    Request.Builder builder = new Request.Builder()
                            .url(CREATE_DEVICE_URL)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Authorization", "Token " + token)
                            .addHeader("X-SDK-TOKEN", mSdkToken)
                            .addHeader("User-Identify", mUserId)
                            .post(RequestBody.create(null, jsonPost.toString()));

                    Request createRequest = builder.build();
                    call = sClient.newCall(createRequest);
                    response = FirebasePerfOkHttpClient.execute(call);

                    // The token from the first reply is returned whatever this code is; only
                    // mStatusCode reflects it, so a 400 here still returns the token while the
                    // status carries the 400's mapping.
                    mStatusCode = NetworkUtils.Code.getCode(response.code());
                    // string() reads the body to the end and closes it; its contents are not used.
                    response.body().string();
                }
                return token;
            }

        } catch (JSONException | IOException e) {
            e.printStackTrace();
            mStatusCode = NetworkUtils.Code.c_UNKNOWN;
            return null;
        }
        // Reached only when the register reply is unsuccessful; mStatusCode already holds its
        // code.
        return null;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
