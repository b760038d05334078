package appdetail;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.report.ApplicationHashInfo;

public final class AsyncActionRunnable implements Runnable {

  // Selects which of the merged tasks this runnable performs
  public final int kind;
  public final Object target;
  public final Object payload;
  public final Object activity;

  public AsyncActionRunnable(Object target, Object payload, Object activity, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
    this.activity = activity;
  }

  @Override public final void run() {
    // The fields' types depend on kind; for the default branch, the activity field holds the
    // network response.
    switch (kind) {
      case 0: {
        ApplicationDetailFragment fragment = (ApplicationDetailFragment) target;
        ApplicationHashInfo info = (ApplicationHashInfo) payload;
        Activity hostActivity = (FragmentActivity) activity;
        String sha256 = info.getApkHash();
        // View updates are posted to the UI thread instead of running on the current one. The
        // detection state comes from the same posted info as the hash.
        hostActivity.runOnUiThread(new ApplicationDetailUiUpdater(fragment, sha256, info));
        return;
      }
      default: {
        Call call = (Call) target;
        Callback callback = (Callback) payload;
        Response response = (Response) activity;
        // Cancellation is checked at delivery time, so a call canceled after its response arrived
        // reports a failure with "Canceled" and the response is dropped.
        if (call.isCanceled()) {
          callback.onFailure(call, new IOException("Canceled"));
        } else {
          callback.onResponse(call, response);
        }
        return;
      }
    }
  }
}
