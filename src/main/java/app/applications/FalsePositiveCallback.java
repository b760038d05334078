package app.applications;

import androidx.lifecycle.t_2;

import callback.ResultCallback;
import app.report.HashFailureReport;

import com.renvelia.android.R;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

import java.io.IOException;

/**
 * Reports a false-positive submission by passing a string resource id to appCount. Here appCount
 * carries a message, not a count.
 */
public class FalsePositiveCallback implements ResultCallback {
    public final ApplicationsViewModel viewModel;

    public FalsePositiveCallback(ApplicationsViewModel applicationsViewModel) {
        this.viewModel = applicationsViewModel;
    }

    @Override // callback.ResultCallback
    public void onSuccess(Object result) {
        HashFailureReport hashFailureReport = (HashFailureReport) result;
        this.viewModel.appCount.j(Integer.valueOf(R.string.appdetail_false_positive_success));
    }

    @Override // callback.ResultCallback
    public void onError(Exception exc) {
        t_2<Integer> target;
        int messageRes;
        // Only an IOException cause gets the network message. Any other cause, including a null
        // one, gets the generic error.
        if (exc.getCause() instanceof IOException) {
            target = this.viewModel.appCount;
            messageRes = R.string.error_network;
        } else {
            target = this.viewModel.appCount;
            messageRes = R.string.appdetail_false_positive_error;
        }
        target.j(Integer.valueOf(messageRes));
    }
}
