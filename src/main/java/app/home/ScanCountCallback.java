/*
 * Receives a count result and posts it to the view model's totalApps, or shows a short error toast
 * when the call fails.
 */
package app.home;

import android.content.Context;
import android.widget.Toast;

import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeViewModel;

import callbacks.ResultCallback;

public class ScanCountCallback implements ResultCallback {

    public final HomeViewModel viewModel;
    public final Context context;

    public ScanCountCallback(HomeViewModel viewModel, Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public void onSuccess(Object result) {
        Integer count = (Integer) result;
        // postValue lets this run off the main thread. The cast expects an Integer, and a null
        // result is posted as null.
        viewModel.totalApps.postValue(count);
    }

    @Override
    public void onError(Exception err) {
        Toast.makeText(context, R.string.error_apps, Toast.LENGTH_SHORT).show();
    }
}
