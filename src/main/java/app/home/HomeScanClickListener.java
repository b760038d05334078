/*
 * Handles clicks on the home screen, choosing behavior by an action code. Code 0 navigates to the
 * applications screen; any other code starts a scan. A scan adds a start step, sets the view model
 * to SCANNING at zero percent, and enqueues unique work. That work checks hashes and then, when
 * the SDK features allow it, uploads APKs. Progress of the hash check is observed on the activity
 * through a CallbackAdapter.
 */
package app.home;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;

import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.home.HomeViewModel;
import com.renvelia.android.ui.home.ScanStepAdapter;
import com.renvelia.maia.sdk.works.CheckHashesWorker;
import com.renvelia.maia.sdk.works.UploadApksWorker;

import java.util.Collections;

import app.scheduling.CallbackAdapter;
import app.maia.ApiConfig;
import app.maia.WorkScheduler;
import app.maia.SdkFeatures;

public final class HomeScanClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    /**
     * 0 selects navigation; every other value starts a scan.
     */
    public final int action;

    public HomeScanClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                NavHostFragment.findNavController(fragment).navigate(R.id.action_home_to_applications, null, null);
                break;
            default:
                final HomeFragment homeFragment = this.fragment;
                // Be sure we show the "start" step when the task starts
                homeFragment.viewModel.scanStepAdapter.addOrUpdateStep(
                        "task_start",
                        new ScanStepAdapter.ScanStep(homeFragment.getString(R.string.home_start), null));

                // Programmatically start the check upload task
                LiveData<WorkInfo> uploadActionToTaskCompletion = null;
                HomeViewModel viewModelInstance = homeFragment.viewModel;
                FragmentActivity activity = homeFragment.requireActivity();
                viewModelInstance.state.setValue(HomeViewModel.ScanState.SCANNING);
                viewModelInstance.scanPercent.setValue(0); // Starting a new scan, reset any previous scan progress
                final WorkScheduler maia = viewModelInstance.maia;
                final OneTimeWorkRequest.Builder checkHashesBuilder =
                        new OneTimeWorkRequest.Builder(CheckHashesWorker.class);
                checkHashesBuilder.addTag("maia_check_hashes");
                final OneTimeWorkRequest checkHashesWorker = checkHashesBuilder.build();
                // REPLACE cancels any scan already queued under the same unique name and starts
                // this one, so two taps never run two scans side by side.
                WorkContinuation continuation = maia.workManager.beginUniqueWork(
                        "maia_work_scan", ExistingWorkPolicy.REPLACE, Collections.singletonList(checkHashesWorker));
                ApiConfig.requireContext();
                final SdkFeatures maiaFeatures = ApiConfig.features;
                if (maiaFeatures.allowApksUpload) {
                    final OneTimeWorkRequest.Builder uploadApksBuilder =
                            new OneTimeWorkRequest.Builder(UploadApksWorker.class);
                    uploadApksBuilder.addTag("maia_upload_apks");
                    // The upload step runs only after the hash check succeeds, and only once the
                    // constraints from createConstraints are met.
                    uploadApksBuilder.setConstraints(maia.createConstraints(maiaFeatures));
                    final OneTimeWorkRequest uploadApksWorker = uploadApksBuilder.build();
                    continuation = continuation.then(Collections.singletonList(uploadApksWorker));
                    // Stays null when uploads are disabled.
                    uploadActionToTaskCompletion = maia.workManager.getWorkInfoByIdLiveData(uploadApksWorker.getId());
                }
                // Enqueues the whole chain at once. The request ids were fixed when each request
                // was built, so they can be looked up afterwards.
                continuation.enqueue();

                final LiveData<WorkInfo> listLiveData = maia.workManager.getWorkInfoByIdLiveData(checkHashesWorker.getId());
                final Pair<LiveData<WorkInfo>, LiveData<WorkInfo>> pair = new Pair<>(listLiveData, uploadActionToTaskCompletion);
                // The activity is the lifecycle owner, so updates keep arriving while the activity
                // lives, independent of the fragment's view. The code 7 selects the
                // CallbackAdapter's behavior.
                pair.first.observe(activity, new CallbackAdapter(viewModelInstance, 7));
        }
    }
}
