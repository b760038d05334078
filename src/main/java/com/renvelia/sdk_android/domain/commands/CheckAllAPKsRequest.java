/*
 * Posts a JSON array of apk hashes to the vendor's check_apks endpoint and returns the response's
 * JSON array of strings, which CheckAllAPKsCommand treats as the detected hashes. The constructor
 * serializes the hashes once, for example {"a","b"} becomes ["a","b"], and execute sends them with
 * the authorization, SDK token and user headers. The status is c_OK on a successful response,
 * mapped from the HTTP code otherwise, and c_UNKNOWN on any exception. It stays c_OTHER when
 * OkHttp is not on the classpath.
 */
package com.renvelia.sdk_android.domain.commands;

import android.util.Log;

import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.renvelia.sdk_android.tools.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Sends the hashes of the stored apks to the server and returns the hashes
 * reported as detected.
 */
class CheckAllAPKsRequest implements Command<List<String>> {

	private static final String TAG = CheckAllAPKsRequest.class.getName();
	/**
	 * This is evaluated when the class loads, so RenveliaApp.instance must already be set by then.
	 */
	private static final String URL = RenveliaApp.instance.getString(R.string.sdk_vendor_url) + "/check_apks/";
	private static OkHttpClient sClient;

	private String mAuthorization;
	private String mSdkToken;
	private String mUserId;
	private String mHashes;
	private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

	public CheckAllAPKsRequest (String authorization, String sdkToken, String userId, String[] hashes) {
		this.mAuthorization = authorization;
		this.mSdkToken = sdkToken;
		this.mUserId = userId;

		JSONArray jsonHashes = new JSONArray();
		for (String hash : hashes) {
			jsonHashes.put(hash);
		}

		this.mHashes = jsonHashes.toString();
	}

	@Override
	public List<String> execute() {
		if (DependenciesUtils.hasOKHttpOnClasspath()) {
			// A new client is built on every call and replaces the static one.
			sClient = new OkHttpClient();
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
				String responseBodyString = response.body().string();

				if (response.isSuccessful()) {
					// Set before parsing, so a body that is not a JSON array still ends with
					// c_UNKNOWN from the catch below.
					mStatusCode = NetworkUtils.Code.c_OK;
					// The response is a JSONArray of sha256 hashes
					JSONArray jsonArray = new JSONArray(responseBodyString);
					List<String> sha256sList = new ArrayList<>();

					for (int i = 0; i < jsonArray.length(); i++) {
						sha256sList.add(jsonArray.getString(i));
					}

					return sha256sList;
				} else {
					mStatusCode = NetworkUtils.Code.getCode(response.code());
				}
			} catch (Exception e) {
				e.printStackTrace();
				mStatusCode = NetworkUtils.Code.c_UNKNOWN;
			}
		} else {
			Log.e("Renvelia-sdk", "OkHttp3 class not found");
		}
		return null;
	}

	@Override
	public NetworkUtils.Code getStatusCode () {
		return mStatusCode;
	}
}
