package app.scan;

import callbacks.ResultCallback;

/**
 * Fetches the number of apps of the kind and reports it; any exception goes to onError and never
 * escapes run.
 */
public final class FetchTask implements Runnable {
    public final ApkUploader service;
    public final ResultCallback callback;
    public final int kind;

    public FetchTask(ApkUploader service, ResultCallback callback, int kind) {
        this.service = service;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            callback.onSuccess(service.store.fetch(kind));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
