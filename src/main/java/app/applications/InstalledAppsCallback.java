/*
 * Publishes the result of loading user apps to the view model fields that page 0 of the list
 * observes. Success posts the list and then clears the loading flag; failure only clears the flag
 * and shows a toast.
 */
package app.applications;

import android.widget.Toast;

import callbacks.ResultCallback;

import com.renvelia.android.R;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

import java.util.List;

public class InstalledAppsCallback implements ResultCallback {
    public final ApplicationsViewModel viewModel;

    public InstalledAppsCallback(ApplicationsViewModel applicationsViewModel) {
        this.viewModel = applicationsViewModel;
    }

    @Override
    public void onSuccess(Object result) {
        List list = (List) result;
        this.viewModel.userApps.postValue(list);
        this.viewModel.userAppsLoading.postValue(Boolean.FALSE);
    }

    @Override
    public void onError(Exception exc) {
        // On error only the loading flag changes, and userApps keeps its previous contents.
        this.viewModel.userAppsLoading.postValue(Boolean.FALSE);
        // The application context is used because the callback holds only the view model and no
        // activity.
        Toast.makeText(this.viewModel.getApplication().getApplicationContext(), R.string.error_apps, Toast.LENGTH_SHORT).show();
    }
}
