package observers;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import app.applications.ApplicationListFragment;
import app.applications.ApplicationsAdapter;

import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.ui.uploadlist.ApkUploadListFragment;
import com.renvelia.android.ui.uploadmyapp.UploadMyAppFragment;

import java.util.List;

/**
 * One class for several observers and result callbacks; kind picks what the value means.
 */
public final class ManageStorageResultCallback implements Observer, ActivityResultCallback {
    public final int kind;
    public final Object target;

    public ManageStorageResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 6: {
                // A list of apps for one tab; null while it loads, which empties the list.
                ApplicationListFragment fragment = (ApplicationListFragment) target;
                List apps = (List) value;
                fragment.binding.applicationsRecView.setAdapter(apps == null ? null : new ApplicationsAdapter(apps, fragment));
                return;
            }
            case 7: {
                // The registration failed: its message replaces the progress and Register is
                // offered again.
                RegisterDeviceActivity activity = (RegisterDeviceActivity) target;
                activity.binding.pbRegister.setVisibility(View.GONE);
                activity.binding.txtRegister.setText((Integer) value);
                activity.binding.btnRegister.setEnabled(true);
                return;
            }
            case 8: {
                // The uploads list's loading flag.
                ApkUploadListFragment fragment = (ApkUploadListFragment) target;
                fragment.binding.layoutLoadingApps.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 9:
                // Back from the manage-storage screen: the notice follows the access now held.
                ((UploadMyAppFragment) target).updateDisclaimerVisibility();
                return;
            default:
                return;
        }
    }
}
