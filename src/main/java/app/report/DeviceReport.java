/*
 * Gson model of the device: the caller's device id and client key plus identity values read from
 * android.os.Build at construction. id, url and createdAt are never assigned in this class, so
 * getId returns null on a freshly built report.
 */
package app.report;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

/**
 * デバイスレポート
 */
public class DeviceReport {
    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;

    @SerializedName("device_id")
    private final String deviceId;

    @SerializedName("sdk_client_key")
    private final String sdkClientKey;

    @SerializedName("model")
    private final String model;

    @SerializedName("manufacturer")
    private final String manufacturer;

    @SerializedName("bootloader")
    private final String bootloader;

    @SerializedName("brand")
    private final String brand;

    @SerializedName("product_name")
    private final String productName;

    @SerializedName("board")
    private final String board;

    @SerializedName("industrial_design")
    private final String industrialDesign;

    @SerializedName("hardware_name")
    private final String hardwareName;

    // Fields for Android 12 (S) and later
    @SerializedName("sku")
    private final String sku;

    @SerializedName("odm_sku")
    private final String odmSku;

    @SerializedName("soc_model")
    private final String socModel;

    @SerializedName("soc_manufacturer")
    private final String socManufacturer;
    
    @SerializedName("supported_abis")
    private final AbiInfo supportedAbis;

    @SerializedName("created_at")
    private String createdAt;

    public DeviceReport(String deviceId, String sdkClientKey) {
        this.deviceId = deviceId;
        this.sdkClientKey = sdkClientKey;
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.bootloader = Build.BOOTLOADER;
        this.brand = Build.BRAND;
        this.productName = Build.PRODUCT;
        this.board = Build.BOARD;
        // industrial_design carries Build.DEVICE.
        this.industrialDesign = Build.DEVICE;
        this.hardwareName = Build.HARDWARE;

        // Fields for Android 12 (S) and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // SKU and SoC values exist only from API 31 (S), so the check keeps older releases
            // from reading them.
            this.sku = Build.SKU;
            this.odmSku = Build.ODM_SKU;
            this.socModel = Build.SOC_MODEL;
            this.socManufacturer = Build.SOC_MANUFACTURER;
        } else {
            // Older releases get empty strings rather than null, so all four fields are always
            // set.
            this.sku = "";
            this.odmSku = "";
            this.socModel = "";
            this.socManufacturer = "";
        }
        // Both ABI arrays come straight from Build and are sent as a nested object.
        this.supportedAbis = new AbiInfo(Build.SUPPORTED_32_BIT_ABIS, Build.SUPPORTED_64_BIT_ABIS);
    }

    public String getId() {
        return id;
    }
}
