// Stand-in for the ZBar scanner view (a camera device, not served): no camera; a run hands in
// the scanned code with scan(contents), which goes to the result handler as the camera's would
// while the camera is started.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.widget.FrameLayout;

public class ZBarScannerView extends FrameLayout {
    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private boolean cameraStarted;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        cameraStarted = true;
    }

    public void stopCamera() {
        cameraStarted = false;
    }

    public void scan(String contents) {
        if (cameraStarted && resultHandler != null) {
            resultHandler.handleResult(new Result(contents));
        }
    }
}
