/*
 * Fills in the hash section of the detail fragment once the SHA-256 is known. It shows the hash
 * and builds one share URL from it, which the share and see-more buttons use. It wires up and
 * enables the share, copy and see-more buttons, and then shows either the false-positive button or
 * the already-sent note. It only touches views, so it must run on the UI thread.
 */
package appdetail;

import android.view.View;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

import clicklisteners.AboutSecondaryListener;
import app.report.ApplicationHashInfo;

public final class ApplicationDetailUiUpdater implements Runnable {

  public final ApplicationDetailFragment fragment;
  public final String sha256;
  public final ApplicationHashInfo info;

  public ApplicationDetailUiUpdater(ApplicationDetailFragment fragment, String sha256, ApplicationHashInfo info) {
    this.fragment = fragment;
    this.sha256 = sha256;
    this.info = info;
  }

  @Override public final void run() {
    String url = "https://appscan.example/share/" + sha256 + "/general-information";
    fragment.binding.txtSha256Value.setText(sha256);
    fragment.binding.btnShare.setOnClickListener(new ShareActionListener(fragment, url, 0));
    fragment.binding.btnCopyHash.setOnClickListener(new CopyOrShareListener(fragment, sha256));
    fragment.binding.btnSeeMore.setOnClickListener(new ApplicationDetailActionListener(fragment, url, 1));
    fragment.binding.btnShare.setEnabled(true);
    fragment.binding.btnCopyHash.setEnabled(true);
    fragment.binding.btnSeeMore.setEnabled(true);
    // A finished lookup offers the report button. Otherwise the sent note shows only if a report
    // for this hash was already sent, and neither shows when none was.
    if (info.hashLookupDone) {
      fragment.binding.btnFalsePositive.setVisibility(View.VISIBLE);
      fragment.binding.btnFalsePositive.setOnClickListener(new AboutSecondaryListener(fragment, 1));
    } else if (fragment.viewModel.isFalsePositiveSent(sha256)) {
      fragment.binding.txtFalsePositiveSent.setVisibility(View.VISIBLE);
    }
  }
}
