/*
 * Performs one of three click actions, chosen by kind. Kind 0 shares a text from the detail
 * fragment through the system chooser, and kind 1 selects an application in the list's view model
 * and then navigates to the detail screen. Any other value opens a shared app's public page in a
 * viewer. The target and payload must match the types each kind casts them to.
 */
package appdetail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.renvelia.android.R;
import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

import app.applications.ApplicationListFragment;
import app.applications.ApplicationsAdapter;
import uploads.AppSummary;
import app.report.ApplicationHashInfo;
import shared.SharedAppsAdapter;

public final class ShareActionListener implements View.OnClickListener {

  // Selects which of the merged click actions this listener performs
  public final int kind;
  public final Object target;
  public final Object payload;

  public ShareActionListener(Object target, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0: {
        Fragment fragment = (ApplicationDetailFragment) target;
        String text = (String) payload;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        fragment.startActivity(Intent.createChooser(intent, null));
        return;
      }
      case 1: {
        ApplicationsAdapter.ApplicationViewHolder holder = (ApplicationsAdapter.ApplicationViewHolder) target;
        ApplicationHashInfo info = (ApplicationHashInfo) payload;
        ApplicationListFragment listFragment = holder.listener;
        // The selection is stored before navigating, so it is in place when the destination screen
        // reads the view model.
        listFragment.viewModel.selectedApplication = info;
        // Null arguments and null navigation options run the action with its defaults.
        NavHostFragment.findNavController(listFragment).navigate(R.id.action_applications_to_applicationdetail, null, null);
        return;
      }
      default: {
        SharedAppsAdapter.ShareViewHolder holder = (SharedAppsAdapter.ShareViewHolder) target;
        AppSummary summary = (AppSummary) payload;
        Fragment fragment = holder.fragment;
        String url = "https://appscan.example/share/" + summary.sha256 + "/general-information";
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return;
      }
    }
  }
}
