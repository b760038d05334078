package app.scan;

import callbacks.ResultCallback;

/**
 * Fetches the stored entry for packageId and reports it; any exception goes to onError and never
 * escapes run.
 */
public final class FetchTask implements Runnable {
    public final ApkUploader service;
    public final ResultCallback callback;
    public final int packageId;

    public FetchTask(ApkUploader service, ResultCallback callback, int packageId) {
        this.service = service;
        this.callback = callback;
        this.packageId = packageId;
    }

    @Override
    public final void run() {
        try {
            callback.onSuccess(service.store.fetch(packageId));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
