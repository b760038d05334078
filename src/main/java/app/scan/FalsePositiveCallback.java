/*
 * Retrofit callback for a false-positive report. On a 2xx response it sets the hash's row to
 * status 'F', refreshes the package repository and passes the body on. An error status becomes an
 * ApiException carrying that code, and a transport failure is wrapped in an Exception.
 */
package app.scan;

import android.database.sqlite.SQLiteDatabase;

import app.report.HashFailureReport;

import callbacks.ResultCallback;

import errors.ApiException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FalsePositiveCallback implements Callback<HashFailureReport> {
    public final String sha256;
    public final ResultCallback callback;
    public final ScanStore owner;

    public FalsePositiveCallback(ScanStore owner, String sha256, ResultCallback callback) {
        this.owner = owner;
        this.sha256 = sha256;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<HashFailureReport> call, Response<HashFailureReport> resp) {
        if (resp.isSuccessful()) {
            SQLiteDatabase db = this.owner.database.helper.getWritableDatabase();
            // The bound parameter keeps the hash out of the SQL text; the update runs before the
            // callback, so the caller is notified only after the row is written.
            db.execSQL("UPDATE hashinfo SET status='F' WHERE sha256=?", new String[]{this.sha256});
            this.owner.packages.refresh();
            this.callback.onSuccess(resp.body());
            return;
        }
        this.callback.onError(new ApiException(resp.code(), "Could not report false positive."));
    }

    @Override
    public void onFailure(Call<HashFailureReport> call, Throwable t) {
        this.callback.onError(new Exception(t));
    }
}
