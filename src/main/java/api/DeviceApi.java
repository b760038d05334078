/*
 * Retrofit endpoints for the device's server calls: registering the device and its location,
 * reporting APK installs and uninstalls, fetching notifications and checking hashes. All calls
 * except registerDevice carry the device identifier and SDK key as headers; bodies and responses
 * go through the Retrofit converter.
 */
package api;

import app.report.DeviceReport;
import app.report.HashListResponse;
import app.report.HashRequest;
import app.report.HashScanResult;
import app.report.LocationRecord;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface DeviceApi {

    @POST("/devices/register_location/")
    Call<LocationRecord> registerLocation(
        @Header("Auth-Device-Identifier") String deviceId,
        @Header("Auth-Sdk-Key") String sdkKey,
        @Body LocationRecord location
    );

    /**
     * This is the only call in this interface sent without the device and SDK-key headers; the
     * device report alone is posted.
     */
    @POST("/devices/")
    Call<DeviceReport> registerDevice(@Body DeviceReport deviceReport);

    /**
     * Call<Void> discards any response body, so a caller learns only whether the request
     * succeeded.
     */
    @POST("/devices/install_apk/")
    Call<Void> installApk(
            @Header("Auth-Device-Identifier") String deviceId,
            @Header("Auth-Sdk-Key") String sdkKey,
            @Body HashRequest body
    );

    @POST("/devices/uninstall_apk/")
    Call<Void> uninstallApk(
            @Header("Auth-Device-Identifier") String deviceId,
            @Header("Auth-Sdk-Key") String sdkKey,
            @Body HashRequest body
    );

    @GET("/devices/notifications/")
    Call<HashListResponse> getNotifications(
            @Header("Auth-Device-Identifier") String deviceId,
            @Header("Auth-Sdk-Key") String sdkKey
    );

    /**
     * The request and the response are both a HashScanResult, so the same type carries the hashes
     * out and the server's verdict back.
     */
    @POST("/devices/check_hashes/")
    Call<HashScanResult> checkHashes(
            @Header("Auth-Device-Identifier") String deviceId,
            @Header("Auth-Sdk-Key") String sdkKey,
            @Body HashScanResult body
    );
}
