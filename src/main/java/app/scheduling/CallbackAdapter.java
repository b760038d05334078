/*
 * Routes LiveData observations and one activity result to a screen, adapter or view model fixed at
 * construction. onChanged branches on kind: one branch writes a stats count, one turns scan task
 * names into scan steps, one copies background work progress into the home view model and settles
 * the scan when the work finishes, and all other kinds show a snackbar on the device registration
 * screen. onActivityResult starts an upload of the returned Uri and observes how it ends.
 */
package app.scheduling;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.Data;

import com.google.android.material.snackbar.Snackbar;
import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.home.HomeViewModel;
import com.renvelia.android.ui.home.ScanStepAdapter.ScanStep;
import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.ui.uploadmyapp.UploadMyAppFragment;

import common.PermissionResultCallback;
import app.home.StatsAdapter;
import androidx.work.WorkInfo;

import java.util.Objects;

/**
 * One object adapts many callback interfaces. The target is cast to whatever type the invoked
 * method expects, so pairing a target with the wrong interface or kind fails with
 * ClassCastException. Only onChanged() reads kind; onActivityResult ignores it.
 */
public final class CallbackAdapter implements Observer, ActivityResultCallback {
    /**
     * Selects the onChanged branch: 5, 6 and 7 have their own branches, and every other value
     * falls through to the snackbar branch.
     */
    public final int kind;
    public final Object target;

    public CallbackAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object obj) {
        UploadMyAppFragment uploadMyAppFragment = (UploadMyAppFragment) this.target;
        Uri uri = (Uri) obj;
        Objects.requireNonNull(uploadMyAppFragment);
        // A null Uri means no file came back, so no upload starts.
        if (uri != null) {
            // The upload's LiveData is observed with the activity as lifecycle owner, and the
            // PermissionResultCallback built around the fragment receives each result.
            uploadMyAppFragment.viewModel.upload(uri).observe(uploadMyAppFragment.requireActivity(), new PermissionResultCallback(uploadMyAppFragment));
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 5:
                StatsAdapter statsAdapter = (StatsAdapter) this.target;
                Integer num = (Integer) obj;
                statsAdapter.setCount(0, num);
                return;
            case 6:
                HomeFragment homeFragment = (HomeFragment) this.target;
                String str = (String) obj;
                Objects.requireNonNull(homeFragment);
                // Null task names, and any that arrive while no scan is running, are dropped.
                if (str != null && homeFragment.viewModel.isScanning()) {
                    ScanStep scanStep = null;
                    // Only these two task names produce a step; any other name leaves scanStep
                    // null and is ignored.
                    if (str.equals("task_cache_new_hashes")) {
                        scanStep = new ScanStep(homeFragment.getString(R.string.home_crosscheck), null);
                    } else if (str.equals("task_check_hashes")) {
                        // The processing step carries the current subAnalysisResult value, which
                        // case 7 fills from current_apk_name.
                        scanStep = new ScanStep(homeFragment.getString(R.string.home_processing_apks), homeFragment.viewModel.subAnalysisResult.getValue());
                    }
                    if (scanStep != null) {
                        // The task name is passed along with the step, so the same name emitted
                        // again goes to addOrUpdateStep with the same key.
                        homeFragment.viewModel.scanStepAdapter.addOrUpdateStep(str, scanStep);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                final HomeViewModel homeViewModel = (HomeViewModel) this.target;
                WorkInfo workInfo = (WorkInfo) obj;
                Objects.requireNonNull(homeViewModel);
                if (workInfo != null) {
                    Data data = workInfo.getProgress();
                    Object progress = data.getKeyValueMap().get("progress_percentage");
                    // A missing or non-Integer progress_percentage posts 0. postValue lets this
                    // branch run off the main thread.
                    homeViewModel.scanPercent.postValue(progress instanceof Integer ? ((Integer) progress).intValue() : 0);
                    // getString returns null for an absent key, so these two values can be posted
                    // as null.
                    homeViewModel.subAnalysisResult.postValue(data.getString("current_apk_name"));
                    homeViewModel.analysisResult.postValue(data.getString("current_task"));
                    // SUCCEEDED, FAILED and CANCELLED count as finished; other states only update
                    // progress.
                    if (workInfo.getState().isFinished()) {
                        Data outputData = workInfo.getOutputData();
                        Context applicationContext = homeViewModel.getApplication().getApplicationContext();
                        WorkInfo.State workInfoState = workInfo.getState();
                        // On success, counts and lists are refreshed and refreshResults sets the
                        // result state. Every other finished state restores the state from before
                        // the scan, but only FAILED shows a toast.
                        if (workInfoState == WorkInfo.State.SUCCEEDED) {
                            HomeViewModel.setValueOnThread(homeViewModel.totalApps, homeViewModel.appRepository.store.fetch(2));
                            homeViewModel.refreshResults();
                            homeViewModel.appRepository.store.refresh();
                        } else {
                            if (workInfoState == WorkInfo.State.FAILED) {
                                // Stays the generic message when error is null or is a code not
                                // listed below.
                                String string = applicationContext.getString(R.string.home_error_unknown);
                                String error = outputData.getString("error");
                                if (error != null) {
                                    switch (error) {
                                        case "throttle": {
                                            Object retryAfter = outputData.getKeyValueMap().get("retry_after");
                                            // Example: retry_after 30 formats error_throttle with
                                            // 30, while a missing or non-Integer retry_after
                                            // formats it with -1.
                                            string = applicationContext.getString(R.string.error_throttle, Integer.valueOf(retryAfter instanceof Integer ? ((Integer) retryAfter).intValue() : -1));
                                            break;
                                        }
                                        case "io":
                                            string = applicationContext.getString(R.string.error_network);
                                            break;
                                        case "permission":
                                            string = applicationContext.getString(R.string.error_permission);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                Toast.makeText(applicationContext, string, Toast.LENGTH_SHORT).show();
                            }
                            homeViewModel.restoreStateAfterScan();
                        }
                    }
                }
                return;
            default:
                RegisterDeviceActivity registerDeviceActivity = (RegisterDeviceActivity) this.target;
                Integer num2 = (Integer) obj;
                View view = registerDeviceActivity.binding.root;
                // The observed Integer is used as a string resource id for the snackbar text.
                CharSequence text = registerDeviceActivity.getText(num2);
                // A view with no CoordinatorLayout or FrameLayout up its tree makes make() throw.
                Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
                return;
        }
    }
}
