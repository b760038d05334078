package app.report;

import android.os.Build;

import g6.b_2;

/**
 * デバイスレポート
 */
public class DeviceReport {
    @b_2("id")
    private String id;
    @b_2("url")
    private String url;

    @b_2("device_id")
    private final String deviceId;

    @b_2("sdk_client_key")
    private final String sdkClientKey;

    @b_2("model")
    private final String model;

    @b_2("manufacturer")
    private final String manufacturer;

    @b_2("bootloader")
    private final String bootloader;

    @b_2("brand")
    private final String brand;

    @b_2("product_name")
    private final String productName;

    @b_2("board")
    private final String board;

    @b_2("industrial_design")
    private final String industrialDesign;

    @b_2("hardware_name")
    private final String hardwareName;

    // Fields for Android 12 (S) and later
    @b_2("sku")
    private final String sku;

    @b_2("odm_sku")
    private final String odmSku;

    @b_2("soc_model")
    private final String socModel;

    @b_2("soc_manufacturer")
    private final String socManufacturer;
    
    @b_2("supported_abis")
    private final AbiInfo supportedAbis;

    @b_2("created_at")
    private String createdAt;

    /**
     * All Build values are captured at construction. id, url and createdAt are never set here.
     */
    public DeviceReport(String deviceId, String sdkClientKey) {
        this.deviceId = deviceId;
        this.sdkClientKey = sdkClientKey;
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.bootloader = Build.BOOTLOADER;
        this.brand = Build.BRAND;
        this.productName = Build.PRODUCT;
        this.board = Build.BOARD;
        this.industrialDesign = Build.DEVICE;
        this.hardwareName = Build.HARDWARE;

        // Fields for Android 12 (S) and later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.sku = Build.SKU;
            this.odmSku = Build.ODM_SKU;
            this.socModel = Build.SOC_MODEL;
            this.socManufacturer = Build.SOC_MANUFACTURER;
        } else {
            // Before S, these four fields are sent as empty strings rather than null.
            this.sku = "";
            this.odmSku = "";
            this.socModel = "";
            this.socManufacturer = "";
        }
        // Both ABI arrays come from Build, so either one can be empty on a device that supports
        // only one word size.
        this.supportedAbis = new AbiInfo(Build.SUPPORTED_32_BIT_ABIS, Build.SUPPORTED_64_BIT_ABIS);
    }

    public String getId() {
        return id;
    }
}
