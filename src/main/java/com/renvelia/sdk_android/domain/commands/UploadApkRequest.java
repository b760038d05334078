package com.renvelia.sdk_android.domain.commands;

import android.net.ParseException;
import android.net.Uri;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.HashGenerator;
import com.renvelia.sdk_android.tools.ManageFile;
import com.renvelia.sdk_android.tools.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two-step upload: asks the API for an upload URL keyed by the sha256, then posts the file to that
 * URL. Only a c_CREATED reply counts as success.
 */
class UploadApkRequest implements Command<Boolean> {

    private static final String TAG = UploadApkRequest.class.getName();
    private static final String BASE_URL = RenveliaApp.instance.getString(R.string.sdk_api_url);

    /**
     * Compared with the size from ManageFile.getSizeMB. The check is strict, so a file of 256 MB
     * is already rejected with c_VERY_BIG.
     */
    private static final int MAX_SIZE = 256; // Mb

    private String mAuthorization, mSdkToken, mUserId, mPath, mHash;
    private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

    /**
     * Upload a apk file to renvelia host.
     *
     * @param authorization The access token for API renvelia.
     * @param sdkToken      The identify SDK.
     * @param userId        The identify user SDK.
     * @param path          The path of apk to upload.
     * @param hash          The hash of file apk.
     */
    public UploadApkRequest(String authorization, String sdkToken, String userId, String path, String hash) {
        mAuthorization = authorization;
        mSdkToken = sdkToken;
        mUserId = userId;
        mPath = path;
        mHash = hash;
    }

    @Override
    public Boolean execute() {
        final long apkSize = ManageFile.getSizeMB(mPath);

        if (apkSize < MAX_SIZE) {
            // A hash given by the caller avoids reading the whole file to hash it.
            final String sha256 = mHash != null ? mHash : HashGenerator.generateSHA256F(mPath);

            try {
                final String destination = getDestination(sha256);
                if (destination != null) {
                    mStatusCode = uploadApk(destination, mPath);
                    // Any other success code, such as 200, still returns false.
                    return mStatusCode == NetworkUtils.Code.c_CREATED;
                }

                // getDestination has set the status from its reply.
                return false;
            } catch (IOException | JSONException | NoSuchAlgorithmException | KeyManagementException e) {
                mStatusCode = NetworkUtils.Code.c_UNKNOWN;
                e.printStackTrace();
            }
        } else {
            mStatusCode = NetworkUtils.Code.c_VERY_BIG;
        }

        return false;
    }

    @Override
    public NetworkUtils.Code getStatusCode() {
        return mStatusCode;
    }

    /**
     * Get the url of destination to upload apk.
     *
     * @param hash The hash of apk.
     * @return      The uri of destination for upload the apk.
     */
    private String getDestination(String hash) throws IOException, JSONException {
        final Uri uri = Uri.parse(BASE_URL).buildUpon()
                .appendPath("apks")
                .appendPath(hash)
                .appendPath("get_upload_url")
                .build();

        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", mAuthorization)
                .addHeader("X-SDK-TOKEN", mSdkToken)
                .addHeader("User-Identify", mUserId)
                .build();
        final Response httpResponse = FirebasePerfOkHttpClient.execute(client.newCall(request));
        // The body is read before the status check. On success it must be JSON holding
        // "upload_url", otherwise JSONException is thrown.
        final String content = httpResponse.body().string();

        if (httpResponse.isSuccessful()) {
            final JSONObject data = new JSONObject(content);
            return data.getString("upload_url");
        }

        mStatusCode = NetworkUtils.Code.getCode(httpResponse.code());

        return null;
    }

    /**
     * Uploading an APK file to the Renvelia API.
     *
     * @param uri       The path of uri destination.
     * @param file      The file apk to upload.
     * @return          The status code of the upload response.
     */
    private NetworkUtils.Code uploadApk(String uri, String file) throws ParseException, IOException, NoSuchAlgorithmException, KeyManagementException, OutOfMemoryError{
        // Longer timeouts than the default client, since the body can be a file of nearly 256 MB.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS).build();

        final File toUpload = new File(file);
        final RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", toUpload.getName(),
                        RequestBody.create(MediaType.parse("application/x-zip-compressed"), toUpload))
                .build();

        final Request request = new Request.Builder()
                .url(uri)
                .post(requestBody)
                .addHeader("Authorization", mAuthorization)
                .addHeader("X-SDK-TOKEN", mSdkToken)
                .addHeader("User-Identify", mUserId)
                .build();

        final Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        response.close();
        // A non-success reply throws, so this method only ever returns the status of a successful
        // response.
        if (!response.isSuccessful()) throw new IOException("Unexpected code: " + response);

        return NetworkUtils.Code.getCode(response.code());
    }
}
