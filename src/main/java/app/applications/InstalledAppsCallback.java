package app.applications;

import android.widget.Toast;

import callback.ResultCallback;

import com.renvelia.android.R;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

import java.util.List;

/**
 * Delivers the result of loading user apps to the view model.
 */
public class InstalledAppsCallback implements ResultCallback {
    public final ApplicationsViewModel viewModel;

    public InstalledAppsCallback(ApplicationsViewModel applicationsViewModel) {
        this.viewModel = applicationsViewModel;
    }

    @Override // callback.ResultCallback
    public void onSuccess(Object result) {
        List list = (List) result;
        // The list goes to userApps before userAppsLoading gets FALSE.
        this.viewModel.userApps.j(list);
        this.viewModel.userAppsLoading.j(Boolean.FALSE);
    }

    @Override // callback.ResultCallback
    public void onError(Exception exc) {
        // On error only the loading flag changes, and userApps keeps its previous contents. Toast
        // duration 0 is LENGTH_SHORT.
        this.viewModel.userAppsLoading.j(Boolean.FALSE);
        Toast.makeText(this.viewModel.application.getApplicationContext(), R.string.error_apps, 0).show();
    }
}
