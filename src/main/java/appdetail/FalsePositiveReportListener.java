/*
 * Runs when the user confirms the false-positive dialog. It reads the typed reason and, unless a
 * report for this app's hash was already sent, sends it to the report API together with the device
 * identifier and SDK client key. The outcome reaches the view model through chained callbacks.
 * When a report was already sent, it only posts a message resource for the UI to show.
 */
package appdetail;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renvelia.android.R;
import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

import api.FalsePositiveApi;
import app.applications.FalsePositiveCallback;
import app.maia.ApiConfig;
import app.keys.ApiKeys;
import app.report.ApplicationHashInfo;
import app.report.HashFailureReport;
import app.scan.ScanStore;

public final class FalsePositiveReportListener implements DialogInterface.OnClickListener {

  public final ApplicationDetailFragment fragment;
  public final EditText reasonInput;
  public final ApplicationHashInfo appInfo;

  public FalsePositiveReportListener(ApplicationDetailFragment fragment, EditText reasonInput, ApplicationHashInfo appInfo) {
    this.fragment = fragment;
    this.reasonInput = reasonInput;
    this.appInfo = appInfo;
  }

  @Override public final void onClick(DialogInterface dialog, int which) {
    String reason = reasonInput.getText().toString();
    ApplicationsViewModel viewModel = fragment.viewModel;
    String sha256 = appInfo.getApkHash();
    FalsePositiveCallback callback = new FalsePositiveCallback(viewModel);
    if (viewModel.isFalsePositiveSent(sha256)) {
      // postValue hands the message to observers on the main thread, whichever thread calls it.
      viewModel.messageResId.postValue(R.string.appdetail_false_positive_already_sent);
    } else {
      ScanStore store = viewModel.scanStore;
      // The report below is built from the view model's selected application, while the sent check
      // above uses this listener's own app info.
      String selectedSha256 = viewModel.selectedApplication.getApkHash();
      // Throws unless the API keys were loaded; they are read on the next line.
      ApiConfig.requireInitialized();
      ApiKeys keys = ApiConfig.apiKeys;
      store.create(FalsePositiveApi.class)
          .reportFalsePositive(new HashFailureReport(selectedSha256, reason), keys.deviceIdentifier, keys.sdkClientKey)
          .enqueue(new app.scan.FalsePositiveCallback(store, selectedSha256, callback));
      // The button shows the reporting text only while a request is made.
      fragment.binding.btnFalsePositive.setText(R.string.appdetail_false_positive_reporting);
    }
  }
}
