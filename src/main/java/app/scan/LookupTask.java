package app.scan;

import callbacks.ResultCallback;

/**
 * Runs a store lookup for the package and hash; any exception goes to onError and never escapes
 * run.
 */
public final class LookupTask implements Runnable {
    public final int kind;
    public final ApkUploader service;
    public final String filter;
    public final ResultCallback callback;

    public LookupTask(ApkUploader service, int kind, String filter, ResultCallback callback) {
        this.service = service;
        this.kind = kind;
        this.filter = filter;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            callback.onSuccess(service.store.lookup(kind, filter, false));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
