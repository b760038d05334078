/*
 * Retrofit endpoint that posts a false-positive report for a hash, authenticated by the device
 * identifier and SDK-key headers.
 */
package api;

import app.report.HashFailureReport;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface FalsePositiveApi {
    @POST("/devices/report_false_positive/")
    Call<HashFailureReport> reportFalsePositive(
            @Body HashFailureReport report,
            @Header("Auth-Device-Identifier") String deviceId,
            @Header("Auth-Sdk-Key") String sdkKey
    );
}
