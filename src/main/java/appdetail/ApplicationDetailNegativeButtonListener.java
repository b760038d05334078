/*
 * Restores the detail screen's false-positive button when its confirmation dialog is dismissed
 * this way, because opening the dialog disables that button.
 */
package appdetail;

import android.content.DialogInterface;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

public final class ApplicationDetailNegativeButtonListener implements DialogInterface.OnClickListener {

  public final ApplicationDetailFragment fragment;

  public ApplicationDetailNegativeButtonListener(ApplicationDetailFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Re-enables the false-positive button when the dialog's Cancel button is clicked.
   */
  @Override public final void onClick(DialogInterface dialog, int which) {
    fragment.binding.btnFalsePositive.setEnabled(true);
  }
}
