package app.maia;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.StringJoiner;

/**
 * Contains the list of features that the SDK must comply with.
 */
public class SdkFeatures {
    /**
     * These names must match the keys read in ApiConfig.loadDeviceConfig.
     */
    static final String PREFS_UPDATE_INTERVAL_KEY = "maia_update_interval";
    static final String PREFS_ALLOW_APKS_UPLOAD_KEY = "maia_allow_apks_upload";
    static final String PREFS_APKS_UPLOAD_RESTRICTION_KEY = "maia_apks_upload_restriction";
    static final String PREFS_GEOLOCATION_RESTRICTION_KEY = "maia_geolocation_restriction";

    /**
     * Flag to restrict uploading to unmetered networks,
     * such as Wi-Fi.
     *
     * @see #hasUploadRestriction(int)
     */
    public static final int ALLOW_WIFI_UPLOAD = 2;

    /**
     * Flag to restrict uploading to when the battery
     * is charging.
     *
     * @see #hasUploadRestriction(int)
     */
    public static final int ALLOW_CHARGING_UPLOAD = 1;

    /**
     * Flag to enable gathering geolocation information using
     * the device's IP.
     *
     * @see #hasGeolocationFlag(int)
     */
    public static final int ALLOW_IP_GEOLOCATION = 1;

    /**
     * Flag to enable gathering geolocation information using GPS.
     *
     * @see #hasGeolocationFlag(int)
     */
    public static final int ALLOW_GPS_GEOLOCATION = 2;

    /**
     * Interval in seconds of the periodic work.
     * Intervals below 15 minutes cancel the periodic work.
     *
     * @see ApiConfig#applyFeatures(SdkFeatures)
     */
    public int updateInterval = 12 * 60 * 60;

    /**
     * Whether APK information may be collected and sent to MAIA.
     */
    public boolean allowApksUpload = true;

    /**
     * Restriction of upload to MAIA.
     *
     * The value is a bitmap flag that specifies the user device conditions
     * in order to upload information to MAIA. See the {@link #hasUploadRestriction(int)}
     * accessor.
     *
     * @see #hasUploadRestriction(int)
     * @see #ALLOW_WIFI_UPLOAD
     * @see #ALLOW_CHARGING_UPLOAD
     */
    public int apksUploadRestriction = ALLOW_WIFI_UPLOAD;

    /**
     * Restriction of geolocation features.
     *
     * The value is a bitmap flag that specifies either IP or GPS geolocation, or both.
     * See the {@link #hasGeolocationFlag(int)} accessor.
     *
     * @see #hasGeolocationFlag(int)
     * @see #ALLOW_IP_GEOLOCATION
     * @see #ALLOW_GPS_GEOLOCATION
     */
    public int geolocationRestriction = 0;

    /**
     * Writes this configuration into a shared preference editor.
     *
     * @param editor the editor to write to
     */
    public void writeTo(SharedPreferences.Editor editor) {
        // Only stages the values. The caller must apply or commit the editor, as RegisterCallback
        // does.
        editor
                .putInt(PREFS_UPDATE_INTERVAL_KEY, updateInterval)
                .putBoolean(PREFS_ALLOW_APKS_UPLOAD_KEY, allowApksUpload)
                .putInt(PREFS_APKS_UPLOAD_RESTRICTION_KEY, apksUploadRestriction)
                .putInt(PREFS_GEOLOCATION_RESTRICTION_KEY, geolocationRestriction);
    }

    /**
     * @param flag a restriction flag, as defined in {@link #apksUploadRestriction}.
     * @return whether or not that upload restriction flag is set.
     */
    public boolean hasUploadRestriction(int flag) {
        // Bit test: Wi-Fi is 2 and charging is 1, so 3 requires both and 0 imposes none. A flag of
        // 0 always returns false.
        return (apksUploadRestriction & flag) != 0;
    }

    /**
     * @param flag a geolocation flag, as defined in {@link #geolocationRestriction}.
     * @return whether or not that geolocation flag is set.
     */
    public boolean hasGeolocationFlag(int flag) {
        // IP is 1 and GPS is 2, so 3 enables both. Charging is also 1, so test each flag only
        // against its own field.
        return (geolocationRestriction & flag) != 0;
    }

    @Override
    public String toString() {
        // If no flag is set, the text is "none". A restriction of 3 renders "wifi & charging".
        StringJoiner uploadRestrictions = new StringJoiner(" & ");
        uploadRestrictions.setEmptyValue("none");
        if (hasUploadRestriction(ALLOW_WIFI_UPLOAD)) {
            uploadRestrictions.add("wifi");
        }
        if (hasUploadRestriction(ALLOW_CHARGING_UPLOAD)) {
            uploadRestrictions.add("charging");
        }
        StringJoiner geolocationRestrictions = new StringJoiner(" & ");
        geolocationRestrictions.setEmptyValue("none");
        if (hasGeolocationFlag(ALLOW_IP_GEOLOCATION)) {
            geolocationRestrictions.add("ip");
        }
        if (hasGeolocationFlag(ALLOW_GPS_GEOLOCATION)) {
            String accuracy;
            // Throws ConfigurationException if no context is set, so toString can fail whenever
            // the GPS flag is on.
            ApiConfig.requireContext();
            // Fine permission is checked first. Coarse is reported only when fine is not granted.
            if (ApiConfig.appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                accuracy = "fine";
            } else {
                ApiConfig.requireContext();
                if (ApiConfig.appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    accuracy = "coarse";
                } else {
                    accuracy = "(permissions not granted)";
                }
            }
            geolocationRestrictions.add("gps " + accuracy);
        }
        return "MaiaConfig{" +
                "updateInterval = " + updateInterval +
                ", allowApksUpload = " + allowApksUpload +
                ", apksUploadRestriction = " + uploadRestrictions.toString() +
                ", geolocationRestriction = " + geolocationRestrictions.toString() +
                '}';
    }
}
