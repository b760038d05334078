/*
 * Runs upload-screen work chosen by kind, where target and payload are cast to the types that kind
 * expects. Kind 2 loads the upload records and passes them to a LoadApkUploadsTask. Kind 3 copies
 * the shared APK, hashes it and loads its label and icon. Only afterwards does it post the UI
 * updates that reveal the upload button.
 */
package tasks;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import appdetail.ApplicationDetailActionListener;
import app.report.ApplicationHashInfo;

import com.renvelia.android.R;
import com.renvelia.android.ui.uploadmyapp.UploadToRenveliaActivity;

import loaders.LoadApkUploadsTask;

import uploads.UploadRecordStore;

/**
 * Background work of the upload screens; kind picks it. 2: loads the uploads list; 3: copies and
 * reads an APK shared to UploadToRenveliaActivity, then shows it with the upload button.
 */
public final class CopyApkTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public CopyApkTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            // LoadApkUploadsTask only posts values to LiveData, so this branch can run on any
            // thread.
            case 2:
                ((LoadApkUploadsTask) payload).accept(((UploadRecordStore) target).load());
                return;
            case 3: {
                UploadToRenveliaActivity activity = (UploadToRenveliaActivity) target;
                Uri uri = (Uri) payload;
                ContentResolver resolver = activity.getContentResolver();
                PackageManager packageManager = activity.getPackageManager();
                ApplicationInfo info;
                String sha256;
                // The copy and the hash share one try, so a failure in either shows the same error
                // message and stops the task.
                try {
                    info = activity.copyToTempApk(uri, resolver, packageManager);
                    sha256 = ApplicationHashInfo.hashUri(uri, resolver);
                } catch (Exception e) {
                    // Not readable or not an APK: the screen says why and closes.
                    activity.runOnUiThread(() -> activity.showMessageAndFinish(
                            activity.getString(R.string.uma_error_file_not_accessible, uri.getLastPathSegment())));
                    // Returning here leaves the upload button hidden, because only the success
                    // path below shows it.
                    return;
                }
                // Label and icon are loaded here, outside the UI runnable, so the runnable only
                // sets views.
                CharSequence label = info.loadLabel(packageManager);
                Drawable icon = info.loadIcon(packageManager);
                // View changes are posted to the UI thread because run may execute elsewhere.
                activity.runOnUiThread(() -> {
                    activity.binding.txtUploadingTitle.setText(label);
                    activity.binding.txtUploadingSubtitle.setText(info.packageName);
                    activity.binding.imageIcon.setImageDrawable(icon);
                    activity.binding.txtSha256.setText(activity.getString(R.string.uma_apk_uploads_sha256, sha256));
                    // The button gets its kind 2 listener with the same uri, and it is only made
                    // visible after the APK was read successfully.
                    activity.binding.btnUploadApk.setOnClickListener(new ApplicationDetailActionListener(activity, uri, 2));
                    activity.binding.btnUploadApk.setVisibility(View.VISIBLE);
                });
                return;
            }
            default:
                return;
        }
    }
}
