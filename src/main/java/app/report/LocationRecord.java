/*
 * Gson model of one location, built either from GPS coordinates or from an IP address, with
 * location_source naming which: gps_coarse, gps_fine or ip_address.
 */
package app.report;

import java.util.Date;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/**
 * 位置情報
 */
public class LocationRecord {
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("ip_address")
    private String ipAddress;
    @SerializedName("location_source")
    private final String locationSource;

    @SerializedName("id")
    private String id;

    @SerializedName("created_at")
    private Date createdAt;

    public LocationRecord(double latitude, double longitude, boolean isCoarse) {
        this.locationSource = isCoarse ? "gps_coarse" : "gps_fine";
        // Locale.US keeps a dot as the decimal separator, which Float.parseFloat in the getters
        // needs; six decimals are kept, e.g. 139.7671 becomes 139.767100.
        this.latitude = String.format(Locale.US, "%.6f", latitude);
        this.longitude = String.format(Locale.US, "%.6f", longitude);
    }

    /**
     * IPアドレスから位置情報を生成
     */
    public LocationRecord(String ipAddress) {
        this.locationSource = "ip_address";
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Returns null for an IP-based record; a Float holds about seven significant digits, fewer
     * than the six decimals stored for values of 10 or more.
     */
    public Float getLatitude() {
        return latitude != null ? Float.parseFloat(latitude) : null;
    }

    public Float getLongitude() {
        return longitude != null ? Float.parseFloat(longitude) : null;
    }
}
