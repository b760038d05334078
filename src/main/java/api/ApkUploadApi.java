/*
 * Retrofit endpoint that asks the server where to upload an APK, named by its SHA-256 in the path,
 * with device and SDK-key headers.
 */
package api;

import app.report.UploadTargetInfo;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface ApkUploadApi {
    @GET("/apks/{sha256}/get_upload_url")
    Call<UploadTargetInfo> requestUploadUrl(
            @Path("sha256") String sha256,
            @Header("Auth-Device-Identifier") String deviceId,
            @Header("Auth-Sdk-Key") String sdkKey);
}
