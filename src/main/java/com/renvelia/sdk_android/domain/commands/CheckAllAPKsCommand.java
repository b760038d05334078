/*
 * Returns the locally stored apks whose detected column is 1, and can first refresh those flags
 * from the server. When forceToUpdate is set, it reads every stored row, gets an authorization
 * from CreateDeviceCommand, sends all sha256 hashes through CheckAllAPKsRequest and writes the
 * returned detections back through the ContentResolver. The detected rows are then queried and
 * mapped to ApkItem objects. getStatusCode is only meaningful after execute, and it reports c_OK
 * even when the refresh request itself failed.
 */
package com.renvelia.sdk_android.domain.commands;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.renvelia.sdk_android.ApiSecret;
import com.renvelia.sdk_android.R;
import com.renvelia.sdk_android.bd.RenveliaContract;
import com.renvelia.sdk_android.bd.RenveliaDbDataMapper;
import com.renvelia.sdk_android.domain.models.ApkItem;
import com.renvelia.sdk_android.tools.RenveliaDBUtils;
import com.renvelia.sdk_android.tools.NetworkUtils;
import com.renvelia.sdk_android.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the stored apks marked as detected, optionally refreshing the
 * detections from the server first.
 */
public class CheckAllAPKsCommand implements Command<List<ApkItem>> {

	private static final String TAG = CheckAllAPKsCommand.class.getName();
	private Context mContext;
	private boolean mForceToUpdate;
	private NetworkUtils.Code mStatusCode = NetworkUtils.Code.c_OTHER;

	public CheckAllAPKsCommand (Context context, boolean forceToUpdate) {
		this.mContext = context;
		this.mForceToUpdate = forceToUpdate;
	}

	@Override
	public List<ApkItem> execute() {
		List<ApkItem> apkItems = null;

		// Reports must already be stored in the local database
		boolean hasReports = RenveliaDBUtils.hasReports(mContext);
		// On this path mStatusCode is not set, so it stays at its initial c_OTHER.
		if (!hasReports) {
			Log.e(TAG, mContext.getString(R.string.error_not_data));
			return null;
		}

		if (mForceToUpdate) {

			List<ApkItem> allApks = getAllApks();
			ApiSecret apiSecret = Util.getApiSecret(mContext);
			//Create device
			CreateDeviceCommand createDeviceCommand = new CreateDeviceCommand(mContext);
			String authorization = createDeviceCommand.execute();
			// A failed device creation ends the command before any local query, so the caller gets
			// null together with the device command's status.
			if (createDeviceCommand.getStatusCode() != NetworkUtils.Code.c_OK) {
				mStatusCode = createDeviceCommand.getStatusCode();
				return null;
			}

			CheckAllAPKsRequest checkAllAPKsRequest = new CheckAllAPKsRequest(authorization, apiSecret.getSdkToken(), apiSecret.getUserIdentify(), getAllHashes(allApks));
			List<String> detections = checkAllAPKsRequest.execute();
			// If the request fails or returns null, the stored flags are left as they are, and the
			// query below still returns the previous detections.
			if (checkAllAPKsRequest.getStatusCode().isSuccessful() && detections != null)
				updateAllApks(allApks, detections);
		}

		// Loop stored apks in RenveliaDB to check for a detected malware
		Uri allSelectedRenveliaUri = RenveliaContract.RenveliaEntry.CONTENT_URI;
		Cursor cur = mContext.getContentResolver().query(allSelectedRenveliaUri,
				null,                   // leaving "columns" null just returns all the columns.
				"detected = ? ",        // cols for "where" clause
				new String[] {"1"},     // values for "where" clause
				null                    // sort order
		);
		// A null cursor leaves apkItems null, yet the status below is still c_OK.
		if (cur!=null) {
			try {
				apkItems = new ArrayList<>();
				while (cur.moveToNext()) {
					//Create Object ApkItem
					ApkItem apkItem = RenveliaDbDataMapper.convertApkToDomain(cur);

					//Add Apk to apks List
					apkItems.add(apkItem);
				}

			} finally {
				cur.close();
			}
		}

		// This is set whether or not the forced refresh reached the server.
		mStatusCode = NetworkUtils.Code.c_OK;
		return apkItems;
	}

	private List<ApkItem> getAllApks() {
		List<ApkItem> apkItems = new ArrayList<>();
		Uri renveliaUri = RenveliaContract.RenveliaEntry.CONTENT_URI;
		Cursor cur = mContext.getContentResolver().query(renveliaUri, null, null, null, null);

		if (cur!=null) {
			try {
				while (cur.moveToNext()) {
					//Create Object ApkItem
					ApkItem apkItem = RenveliaDbDataMapper.convertApkToDomain(cur);

					//Add Apk to apks List
					apkItems.add(apkItem);
				}

			} finally {
				cur.close();
			}
		}
		return apkItems;
	}

	/**
	 * Hashes keep the order of apkItems, so index i in the request matches allApks.get(i).
	 */
	private String[] getAllHashes(List<ApkItem> apkItems) {
		String[] hashes = new String[apkItems.size()];
		for (int i=0; i < hashes.length; i++) {
			hashes[i] = apkItems.get(i).getSha256();
		}

		return hashes;
	}

	/**
	 * Rewrites every stored apk from the server's detection list. For example, with detections
	 * ["a"] and stored hashes a and b, a gets analyzed and detected true, while b gets detected
	 * false and keeps its analyzed value. Each update matches on sha256, so rows sharing a hash
	 * all receive the same values.
	 */
	private int updateAllApks (List<ApkItem> allApks, List<String> detections) {
		ContentValues values = null;
		Uri renveliaUri = RenveliaContract.RenveliaEntry.CONTENT_URI;
		int rows = 0;

		for (ApkItem apkItem : allApks) {

			// List.contains is a linear scan, so this loop costs roughly stored apks times
			// detections.
			if (detections.contains(apkItem.getSha256())) {
				//Value to update selected/detected apps
				apkItem.setAnalyzed(true);
				apkItem.setDetected(true);
			} else {
				apkItem.setDetected(false);
			}

			values = RenveliaDbDataMapper.convertApkFromDomain(apkItem);
			rows += mContext.getContentResolver().update(renveliaUri, values,
					"sha256 = ? ", new String[] {apkItem.getSha256()});
		}

		return rows;
	}

	@Override
	public NetworkUtils.Code getStatusCode() {
		return mStatusCode;
	}
}
