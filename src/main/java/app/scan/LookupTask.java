package app.scan;

import callbacks.ResultCallback;

/**
 * Runs a store lookup for the package and hash; any exception goes to onError and never escapes
 * run.
 */
public final class LookupTask implements Runnable {
    public final int packageId;
    public final ApkUploader service;
    public final String sha256;
    public final ResultCallback callback;

    public LookupTask(ApkUploader service, int packageId, String sha256, ResultCallback callback) {
        this.service = service;
        this.packageId = packageId;
        this.sha256 = sha256;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            callback.onSuccess(service.store.lookup(packageId, sha256, false));
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
