/*
 * Performs one of three click actions, chosen by kind: 0 opens the system uninstall screen for the
 * app's package, 1 opens a URL in a viewer, and any other value switches an upload activity into
 * its uploading state and starts uploading the given Uri. The target and payload are cast
 * according to kind. A caller must pair each kind with the matching object types, or the click
 * throws ClassCastException.
 */
package appdetail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvelia.android.R;
import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;
import com.renvelia.android.ui.uploadmyapp.UploadToRenveliaActivity;

import callbacks.UploadObserver;
import app.report.ApplicationHashInfo;

public final class ApplicationDetailActionListener implements View.OnClickListener {

  // Selects which of the merged click actions this listener performs
  public final int kind;
  public final Object target;
  public final Object payload;

  public ApplicationDetailActionListener(Object target, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0: {
        Fragment fragment = (ApplicationDetailFragment) target;
        ApplicationHashInfo info = (ApplicationHashInfo) payload;
        Intent intent = new Intent(Intent.ACTION_DELETE,
            Uri.fromParts("package", info.applicationInfo.packageName, null));
        // The intent is started through the fragment's context rather than through the fragment,
        // so it is flagged to open in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.requireContext().startActivity(intent);
        return;
      }
      case 1: {
        Fragment fragment = (ApplicationDetailFragment) target;
        String url = (String) payload;
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return;
      }
      default: {
        UploadToRenveliaActivity activity = (UploadToRenveliaActivity) target;
        Uri uri = (Uri) payload;
        // The progress bar is shown and the upload button hidden before the request is made.
        // INVISIBLE keeps the button's space in the layout.
        activity.binding.pbUploading.setVisibility(View.VISIBLE);
        activity.binding.btnUploadApk.setVisibility(View.INVISIBLE);
        activity.binding.txtUploadingProcessing.setText(R.string.uma_uploading);
        // Passing the activity as owner ties observation of the upload result to the activity's
        // lifecycle.
        activity.viewModel.upload(uri).observe(activity, new UploadObserver(activity, 9));
        return;
      }
    }
  }
}
