package app.scheduling;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.renvelia.android.R;
import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

/**
 * Observer of a screen's messages; kind picks the screen. 3: the detail screen, whose messages
 * are string resource ids (null for none).
 */
public final class ObserverCallback implements Observer<Integer> {
    public final int kind;
    public final Object fragment;
    public final Activity activity;

    public ObserverCallback(Object fragment, Activity activity, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onChanged(Integer message) {
        switch (kind) {
            case 3: {
                if (message == null) {
                    return;
                }
                ApplicationDetailFragment detail = (ApplicationDetailFragment) fragment;
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                // A sent report replaces the button with its label; otherwise the button is
                // offered again.
                if (message == R.string.appdetail_false_positive_success) {
                    detail.binding.btnFalsePositive.setVisibility(View.GONE);
                    detail.binding.txtFalsePositiveSent.setVisibility(View.VISIBLE);
                } else {
                    detail.binding.btnFalsePositive.setText(R.string.appdetail_false_positive);
                    detail.binding.btnFalsePositive.setEnabled(true);
                }
                return;
            }
            default:
                return;
        }
    }
}
