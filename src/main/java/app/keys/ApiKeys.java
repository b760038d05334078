package app.keys;

/**
 * The device's MAIA keys: the API address, the SDK client key (header Auth-Sdk-Key) and the
 * device identifier (header Auth-Device-Identifier).
 */
public class ApiKeys {
    public final String apiUrl;
    public final String sdkClientKey;
    public final String deviceIdentifier;

    public ApiKeys(String apiUrl, String sdkClientKey, String deviceIdentifier) {
        this.apiUrl = apiUrl;
        this.sdkClientKey = sdkClientKey;
        this.deviceIdentifier = deviceIdentifier;
    }
}
