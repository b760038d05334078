/*
 * Asks the server which apk hashes it has stored and returns a map from hash to that flag. Hashes
 * come from the constructor or, when none were given, from every sha256 in the local database. A
 * device authorization is requested first, before any check for local data. On success the status
 * comes from CheckStoredAPKsRequest.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.android.RenveliaApp;
import com.renvelia.sdk_android.R;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the server which of the given (or all stored) apk hashes are stored there.
 */
public class CheckStoredAPKsCommand implements Command<Map<String, Boolean>> {

	private static final String TAG = CheckStoredAPKsCommand.class.getName();
	private Context mContext;
	private String[] mApks;
	private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;


	@Deprecated
	public CheckStoredAPKsCommand (String[] apks) {
		// Both deprecated constructors use RenveliaApp.instance as the context.
		this(RenveliaApp.instance, apks);
	}

	@Deprecated
	public CheckStoredAPKsCommand (List<String> hashes) {
		this(RenveliaApp.instance, hashes);
	}

	public CheckStoredAPKsCommand (Context context) {
		this.mContext = context;
	}

	public CheckStoredAPKsCommand (Context context, String[] apks) {
		this(context);
		this.mApks = apks;
	}

	public CheckStoredAPKsCommand (Context context, List<String> hashes) {
		this(context);
		// The list is copied into an array here, so later changes to it are not seen by execute.
		this.mApks = hashes.toArray(new String[hashes.size()]);
	}

	@Override
	public Map<String, Boolean> execute() {

		ApiSecret apiSecret = Util.getApiSecret(mContext);
		//Create device
		CreateDeviceCommand createDeviceCommand = new CreateDeviceCommand(mContext);
		String authorization = createDeviceCommand.execute();
		if (createDeviceCommand.getStatusCode() != NetworkUtils.Code.c_OK) {
			mStatusCode = createDeviceCommand.getStatusCode();
			return null;
		}

		// A supplied array skips the local-data check, even when it is empty.
		boolean hasReports = (mApks != null || RenveliaDBUtils.hasReports(mContext));

		if (!hasReports) {
			Log.e(TAG, mContext.getString(R.string.error_not_data));
			mStatusCode = NetworkUtils.Code.c_OTHER;
			return null;
		}

		// mApks is kept after this assignment, so running the same instance again reuses these
		// hashes instead of reading the database again.
		if (mApks == null) mApks = getAllHashes().toArray(new String[0]);

		Map<String, Boolean> apks = null;
		// With no ApiSecret the result is null and the status keeps its earlier value, c_OTHER on
		// a fresh instance.
		if (apiSecret != null) {
			CheckStoredAPKsRequest checkStoredAPKsRequest = new CheckStoredAPKsRequest(
					authorization, apiSecret.getSdkToken(), apiSecret.getUserIdentify(), mApks);
			apks = checkStoredAPKsRequest.execute();
			mStatusCode = checkStoredAPKsRequest.getStatusCode();
		}

		return apks;
	}

	@Override
	public NetworkUtils.Code getStatusCode() {
		return mStatusCode;
	}

	private List<String> getAllHashes() {
		Uri renveliaUri = RenveliaContract.RenveliaEntry.CONTENT_URI;
		Cursor cur = mContext.getContentResolver().query(renveliaUri,
				new String[] {"sha256"},
				null,                   // cols for "where" clause
				null,     				// values for "where" clause
				null                    // sort order
		);
		List<String> apks = new ArrayList<>();
		if (cur!=null) {
			try {
				while (cur.moveToNext()) {
					// Column 0 is sha256, because the projection asks for that column only.
					apks.add(cur.getString(0));
				}
			} finally {
				cur.close();
			}
		}
		return apks;
	}
}
