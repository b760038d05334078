package about;

import android.view.View;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;
import com.renvelia.android.ui.home.HomeFragment;

/**
 * Click listener; kind picks the action. 1: the detail screen's false-positive button;
 * 2: the home screen's Stop button.
 */
public final class AboutSecondaryListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AboutSecondaryListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                // Disabled until the dialog closes; its buttons and cancelling enable it again.
                ApplicationDetailFragment fragment = (ApplicationDetailFragment) target;
                fragment.binding.btnFalsePositive.setEnabled(false);
                fragment.falsePositiveDialog.show();
                return;
            }
            case 2:
                ((HomeFragment) target).viewModel.cancelScan();
                return;
            default:
                return;
        }
    }
}
