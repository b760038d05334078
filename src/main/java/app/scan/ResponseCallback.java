package app.scan;

import app.report.DeviceReport;

import callbacks.ResultCallback;

import errors.HttpException;

import network.ApiErrorParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adapts an HTTP call to ResultCallback: a successful body goes to onSuccess, error statuses and
 * transport failures go to onError.
 */
public class ResponseCallback implements Callback<DeviceReport> {
    public final ResultCallback callback;

    public ResponseCallback(ScanRepository owner, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<DeviceReport> call, Response<DeviceReport> response) {
        DeviceReport report = response.body();
        if (response.isSuccessful()) {
            callback.onSuccess(report);
        } else {
            // The status code travels with the message parsed from the error body.
            callback.onError(new HttpException(response.code(), ApiErrorParser.parseError(response)));
        }
    }

    @Override
    public void onFailure(Call<DeviceReport> call, Throwable t) {
        callback.onError(new Exception(t));
    }
}
