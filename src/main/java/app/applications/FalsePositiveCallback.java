/*
 * Turns the outcome of a false-positive submission into a single string resource id posted to the
 * view model for observers to show. postValue lets both methods run off the main thread.
 */
package app.applications;

import androidx.lifecycle.MutableLiveData;

import callbacks.ResultCallback;
import app.report.HashFailureReport;

import com.renvelia.android.R;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

import java.io.IOException;

/**
 * Reports the outcome of a false-positive submission by posting its message's string resource id
 * to messageResId.
 */
public class FalsePositiveCallback implements ResultCallback {
    public final ApplicationsViewModel viewModel;

    public FalsePositiveCallback(ApplicationsViewModel applicationsViewModel) {
        this.viewModel = applicationsViewModel;
    }

    @Override
    public void onSuccess(Object result) {
        HashFailureReport hashFailureReport = (HashFailureReport) result;
        this.viewModel.messageResId.postValue(Integer.valueOf(R.string.appdetail_false_positive_success));
    }

    @Override
    public void onError(Exception exc) {
        MutableLiveData<Integer> target;
        int messageRes;
        // Only the cause is checked, not exc itself. An IOException thrown directly with no cause
        // therefore gets the general false-positive error, not the network message.
        if (exc.getCause() instanceof IOException) {
            target = this.viewModel.messageResId;
            messageRes = R.string.error_network;
        } else {
            target = this.viewModel.messageResId;
            messageRes = R.string.appdetail_false_positive_error;
        }
        // Each outcome posts exactly one id. With postValue, several quick posts before delivery
        // can merge, and observers then see only the last one.
        target.postValue(Integer.valueOf(messageRes));
    }
}
