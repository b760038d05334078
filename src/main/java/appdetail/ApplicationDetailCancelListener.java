/*
 * Re-enables the detail fragment's false-positive button when the dialog it is attached to is
 * cancelled, for example by back press or by tapping outside.
 */
package appdetail;

import android.content.DialogInterface;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

public final class ApplicationDetailCancelListener implements DialogInterface.OnCancelListener {

  public final ApplicationDetailFragment fragment;

  public ApplicationDetailCancelListener(ApplicationDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void onCancel(DialogInterface dialog) {
    fragment.binding.btnFalsePositive.setEnabled(true);
  }
}
