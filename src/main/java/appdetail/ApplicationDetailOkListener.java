package appdetail;

import android.content.DialogInterface;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

public final class ApplicationDetailOkListener implements DialogInterface.OnClickListener {

  public final ApplicationDetailFragment fragment;

  public ApplicationDetailOkListener(ApplicationDetailFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Re-enables the false-positive button whenever any dialog button is clicked.
   */
  @Override public final void onClick(DialogInterface dialog, int which) {
    fragment.binding.btnFalsePositive.setEnabled(true);
  }
}
