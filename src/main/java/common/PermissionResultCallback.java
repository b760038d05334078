package common;

import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.renvelia.android.ui.uploadmyapp.UploadMyAppFragment;

/**
 * The upload screen's storage permission result, and observer of its upload work, whose outcome
 * it shows once the work has finished.
 */
public final class PermissionResultCallback implements ActivityResultCallback<Boolean>, Observer<WorkInfo> {
    public final UploadMyAppFragment fragment;

    public PermissionResultCallback(UploadMyAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        fragment.updateDisclaimerVisibility();
    }

    @Override
    public void onChanged(WorkInfo workInfo) {
        if (workInfo != null && workInfo.getState().isFinished()) {
            Toast.makeText(fragment.requireContext(), fragment.viewModel.getStatusMessage(workInfo), Toast.LENGTH_LONG).show();
        }
    }
}
