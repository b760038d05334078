/*
 * Routes observed upload work status to the screen chosen by kind; unknown kinds are ignored.
 */
package callbacks;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.renvelia.android.ui.uploadmyapp.UploadToRenveliaActivity;

/**
 * Observer of upload work; kind picks the screen. 9: the shared-APK screen, which shows the
 * outcome once the work has finished.
 */
public final class UploadObserver implements Observer<WorkInfo> {
    public final int kind;
    public final Object target;

    public UploadObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(WorkInfo workInfo) {
        switch (kind) {
            case 9: {
                UploadToRenveliaActivity activity = (UploadToRenveliaActivity) target;
                // isFinished is true for succeeded, failed and cancelled work, so each final
                // outcome gets its message, while enqueued or running updates and a null info
                // change nothing.
                if (workInfo != null && workInfo.getState().isFinished()) {
                    // INVISIBLE keeps the bar's space, so the layout does not shift when the
                    // message appears.
                    activity.binding.pbUploading.setVisibility(View.INVISIBLE);
                    activity.binding.txtUploadingProcessing.setText(activity.viewModel.getStatusMessage(workInfo));
                }
                return;
            }
            default:
                return;
        }
    }
}
