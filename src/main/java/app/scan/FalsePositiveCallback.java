package app.scan;

import android.database.sqlite.SQLiteDatabase;

import app.report.HashFailureReport;

import callbacks.ResultCallback;

import errors.ApiException;

import storage.HashDatabase;

import z8.y;

/**
 * On a successful false-positive report, marks the hash 'F' locally and refreshes the package
 * repository before notifying the caller.
 */
public class FalsePositiveCallback implements z8.d<HashFailureReport> {
    public final String sha256;
    public final ResultCallback callback;
    public final ScanStore owner;

    public FalsePositiveCallback(ScanStore owner, String sha256, ResultCallback callback) {
        this.owner = owner;
        this.sha256 = sha256;
        this.callback = callback;
    }

    @Override
    public void b(z8.b_2<HashFailureReport> call, y<HashFailureReport> resp) {
        if (resp.a()) {
            HashDatabase database = this.owner.database;
            String id = this.sha256;
            SQLiteDatabase db = database.helper.getWritableDatabase();
            // Runs only after the server accepted; a failed response leaves the local row
            // unchanged.
            db.execSQL("UPDATE hashinfo SET status='F' WHERE sha256=?", new String[]{id});
            this.owner.packages.refresh();
            this.callback.onSuccess(resp.b);
            return;
        }
        this.callback.onFailure(new ApiException(resp.a.p, "Could not report false positive."));
    }

    @Override
    public void a(z8.b_2<HashFailureReport> call, Throwable t) {
        this.callback.onFailure(new Exception(t));
    }
}
