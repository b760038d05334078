package listeners;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.renvelia.android.ui.uploadmyapp.UploadMyAppFragment;

import common.DeviceUtils;

/**
 * Click listener; kind picks the action. 2: the upload screen's Upload APK button.
 */
public final class UploadApkClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public UploadApkClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                UploadMyAppFragment fragment = (UploadMyAppFragment) target;
                // With storage access the picker opens; without it, access is asked for through
                // the launcher that onCreateView registered for this SDK level.
                if (DeviceUtils.hasStoragePermission(fragment.requireContext().getApplicationContext())) {
                    fragment.openApkPicker();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    fragment.manageStorageLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + fragment.requireContext().getPackageName())));
                } else {
                    fragment.permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                return;
            }
            default:
                return;
        }
    }
}
