package app.scan;

import app.report.DeviceReport;

import callbacks.ResultCallback;

import errors.HttpFailureException;

import network.ApiErrorParser;

import z8.y;

/**
 * Adapts an HTTP call to ResultCallback: a successful body goes to onSuccess, error statuses and
 * transport failures go to onFailure.
 */
public class ResponseCallback implements z8.d<DeviceReport> {
    public final ResultCallback callback;

    public ResponseCallback(ScanRepository owner, ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void b(z8.b_2<DeviceReport> call, y<DeviceReport> response) {
        DeviceReport report = response.b;
        if (response.a()) {
            callback.onSuccess(report);
        } else {
            // The status code travels with the message parsed from the error body.
            callback.onFailure(new HttpFailureException(response.a.p, ApiErrorParser.parseError(response)));
        }
    }

    @Override
    public void a(z8.b_2<DeviceReport> call, Throwable t) {
        callback.onFailure(new Exception(t));
    }
}
