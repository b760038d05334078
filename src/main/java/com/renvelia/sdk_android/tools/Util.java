/*
 * Reads and writes device identity and session values kept in the app's default SharedPreferences.
 * Each method opens the preferences itself, so the methods share state only through the stored
 * keys, such as token, which putToken writes, getToken reads and resetToken removes.
 */
package com.renvelia.sdk_android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.renvelia.sdk_android.ApiSecret;

public class Util {

    public static String getAndroidId(Context context) {
        String androidId;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The system ANDROID_ID is read only on the first call and cached, so later calls return
        // the stored copy even if the setting changes.
        if (!sp.contains("android_id")) {

            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sp.edit().putString("android_id", androidId).apply();
        } else {
            androidId = sp.getString("android_id", "");
        }

        return androidId;
    }

    public static ApiSecret getApiSecret(Context context) {
        ApiSecret apiSecret = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null unless both keys are present; stored values are passed through as they are.
        if (sp.contains("sdk_token") && sp.contains("user_identifier")) {
            String token = sp.getString("sdk_token", "");
            String userId = sp.getString("user_identifier", "");
            apiSecret = new ApiSecret(token, userId);
        }

        return apiSecret;
    }
    public static String getDeviceModel(){
        return Build.MODEL;
    }
    public static String getDeviceManufactured(){
        return Build.MANUFACTURER;
    }
    public static String getToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored value already carries the prefix added by putToken, or is null when none is
        // stored.
        return sp.getString("token", null);
    }

    public static void putToken(Context context, String token) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        // Given abc, the stored value is "Token abc", so callers must pass the bare token.
        pm.edit().putString("token", "Token " + token).apply();
    }

    public static void resetToken(Context context) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        pm.edit().remove("token").apply();
    }

    public static void putIsAnalyst(Context context, boolean isAnalyst) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        pm.edit().putBoolean("is_analyst", isAnalyst).apply();
    }

    public static boolean isAnalyst(Context context) {
        SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until putIsAnalyst has stored a value.
        return pm.getBoolean("is_analyst", false);
    }
}
