/*
 * Activates a device link on the scan service and returns the token from the reply. The code
 * becomes a path segment between "device_link" and "activate", and the call carries the given
 * token as Authorization plus the SDK token and user identity headers. mStatusCode ends as c_OK
 * with a parsed token, c_UNKNOWN when the token is missing or unparsable or any exception occurs,
 * or the mapped HTTP code on an unsuccessful reply. Without OkHttp it returns null and the status
 * stays c_OTHER.
 */
package com.renvelia.sdk_android.domain.commands;

import android.net.Uri;
import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

class LinkAnalystRequest implements Command<String> {
    private final static String TAG = LinkAnalystRequest.class.getName();

    /**
     * The base URL ends with "/", and the path segments are appended after it; it is built once,
     * when the class is initialised.
     */
    private static final String URL = RenveliaApp.instance.getString(R.string.sdk_scan_service_url) + "/";
    private String mCode;
    private String mAuthorization;
    private String mSdkToken;
    private String mUserId;
    private static OkHttpClient sClient;
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    public LinkAnalystRequest(String token, String sdkToken, String userToken, String code) {
        mAuthorization = token;
        mSdkToken = sdkToken;
        mUserId = userToken;
        mCode = code;
    }

    @Override
    public String execute() {

        // No status is set here, so getStatusCode keeps reporting the initial c_OTHER.
        if (!DependenciesUtils.hasOKHttpOnClasspath()) {
            Log.e("Renvelia-sdk", "OkHttp3 class not found");
            return null;
        }

        sClient = new OkHttpClient();
        String urlResult;

        try {
            // appendPath percent-encodes the code, so a code "ab/c" stays one segment as "ab%2Fc".
            urlResult = Uri.parse(URL).buildUpon()
                    .appendPath("device_link").appendPath(mCode).appendPath("activate").build().toString();

            Log.d(TAG, "url: " + urlResult);

            // No method is set on the builder, so OkHttp sends a GET.
            Request.Builder builder = new Request.Builder()
                    .url(urlResult)
                    .addHeader("Content-Type", "application/json; charset=utf8")
                    .addHeader("Authorization", mAuthorization)
                    .addHeader("X-SDK-TOKEN", mSdkToken)
                    .addHeader("User-Identify", mUserId);

            Call call = sClient.newCall(builder.build());
            Response response = FirebasePerfOkHttpClient.execute(call);
            String result = response.body().string();

            if (response.isSuccessful()) {
                // c_OK is set before parsing, so a reply without "token" falls back to c_UNKNOWN
                // in the inner catch.
                mStatusCode = NetworkUtils.Code.c_OK;

                try {
                    JSONObject object = new JSONObject(result);
                    return object.getString("token");
                } catch (Exception e) {
                    mStatusCode = NetworkUtils.Code.c_UNKNOWN;
                }
                return null;
            } else {
                mStatusCode = NetworkUtils.Code.getCode(response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            mStatusCode = NetworkUtils.Code.c_UNKNOWN;
        }
        return null;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }
}
