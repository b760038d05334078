/*
 * Shows the details of the application held in the activity-scoped ApplicationsViewModel. It binds
 * its views with a check that stops at the first missing view, then fills the icon, label, app
 * type, package name, directory and a readable APK size at once. The hash area starts in a pending
 * state while AsyncActionRunnable runs on a separate thread with this fragment, the app and the
 * activity. It also observes the view model's messageResId for the lifetime of the view. Finally
 * it builds the false-positive dialog, whose OK listener gets the reason field and the app.
 * selectedApplication must be set before this view is created.
 */
package com.renvelia.android.ui.appdetail;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import appdetail.ApplicationDetailCancelListener;
import appdetail.ApplicationDetailNegativeButtonListener;
import appdetail.AsyncActionRunnable;
import appdetail.ApplicationDetailActionListener;
import appdetail.FalsePositiveReportListener;

import com.renvelia.android.R;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

import app.maia.ApiConfig;

import databinding.ApplicationDetailBinding;

import format.SizeUnits;

import androidx.viewbinding.ViewBindings;

import java.util.Locale;

import app.report.ApplicationHashInfo;

import app.scheduling.ObserverCallback;

public class ApplicationDetailFragment extends Fragment {

    /**
     * Assigned only after every view lookup succeeds.
     */
    public ApplicationDetailBinding binding;
    /**
     * Built anew each time the view is created; this method builds it but does not show it.
     */
    public AlertDialog falsePositiveDialog;
    public ApplicationsViewModel viewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = getLayoutInflater().inflate(R.layout.fragment_application_detail, container, false);

        // Every view of the layout must be present; a missing one is reported by its resource name.
        int missingId;
        // A break jumps to the throw after the block with missingId naming the view that was not
        // found; a full match returns from inside the block.
        bind:
        {
            missingId = R.id.btnAppDetailFalsePositive;
            Button btnFalsePositive = (Button) ViewBindings.findChildViewById(view, R.id.btnAppDetailFalsePositive);
            if (btnFalsePositive == null) {
                break bind;
            }
            missingId = R.id.btnAppDetailSeeMore;
            Button btnSeeMore = (Button) ViewBindings.findChildViewById(view, R.id.btnAppDetailSeeMore);
            if (btnSeeMore == null) {
                break bind;
            }
            missingId = R.id.btnAppDetailUninstall;
            Button btnUninstall = (Button) ViewBindings.findChildViewById(view, R.id.btnAppDetailUninstall);
            if (btnUninstall == null) {
                break bind;
            }
            missingId = R.id.btnCopyHash;
            Button btnCopyHash = (Button) ViewBindings.findChildViewById(view, R.id.btnCopyHash);
            if (btnCopyHash == null) {
                break bind;
            }
            missingId = R.id.btnShare;
            Button btnShare = (Button) ViewBindings.findChildViewById(view, R.id.btnShare);
            if (btnShare == null) {
                break bind;
            }
            missingId = R.id.imgAppDetailIcon;
            ImageView imgIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.imgAppDetailIcon);
            if (imgIcon == null) {
                break bind;
            }
            missingId = R.id.imgAppFrame3;
            ImageView imgAppFrame = (ImageView) ViewBindings.findChildViewById(view, R.id.imgAppFrame3);
            if (imgAppFrame == null) {
                break bind;
            }
            missingId = R.id.linearLayout4;
            ConstraintLayout linearLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.linearLayout4);
            if (linearLayout4 == null) {
                break bind;
            }
            missingId = R.id.linearLayout5;
            ConstraintLayout linearLayout5 = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.linearLayout5);
            if (linearLayout5 == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailAppType;
            TextView txtAppType = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailAppType);
            if (txtAppType == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailDetected;
            TextView txtDetected = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailDetected);
            if (txtDetected == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailDirectory;
            TextView txtDirectory = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailDirectory);
            if (txtDirectory == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailDirectoryValue;
            TextView txtDirectoryValue = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailDirectoryValue);
            if (txtDirectoryValue == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailFalsePositiveSent;
            TextView txtFalsePositiveSent = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailFalsePositiveSent);
            if (txtFalsePositiveSent == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailName;
            TextView txtName = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailName);
            if (txtName == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailPackageName;
            TextView txtPackageName = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailPackageName);
            if (txtPackageName == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailPackageNameValue;
            TextView txtPackageNameValue = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailPackageNameValue);
            if (txtPackageNameValue == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailSha256;
            TextView txtSha256 = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailSha256);
            if (txtSha256 == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailSha256Value;
            TextView txtSha256Value = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailSha256Value);
            if (txtSha256Value == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailSize;
            TextView txtSize = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailSize);
            if (txtSize == null) {
                break bind;
            }
            missingId = R.id.txtAppDetailSizeValue;
            TextView txtSizeValue = (TextView) ViewBindings.findChildViewById(view, R.id.txtAppDetailSizeValue);
            if (txtSizeValue == null) {
                break bind;
            }

            // Assumes the inflated root is a ScrollView; another root type throws
            // ClassCastException.
            ScrollView root = (ScrollView) view;
            binding = new ApplicationDetailBinding(root, btnFalsePositive, btnSeeMore, btnUninstall,
                    btnCopyHash, btnShare, imgIcon, imgAppFrame, linearLayout4, linearLayout5,
                    txtAppType, txtDetected, txtDirectory, txtDirectoryValue, txtFalsePositiveSent,
                    txtName, txtPackageName, txtPackageNameValue, txtSha256, txtSha256Value,
                    txtSize, txtSizeValue);

            FragmentActivity activity = requireActivity();
            // Scoped to the activity, so this gets the same instance as other fragments of that
            // activity and sees the selection they stored.
            viewModel = new ViewModelProvider(activity).get(ApplicationsViewModel.class);

            // Must be non-null here; otherwise the reads of its fields below throw
            // NullPointerException.
            ApplicationHashInfo selectedApp = viewModel.selectedApplication;
            // Called before ApiConfig.packageManager is read on the next line to load the icon.
            ApiConfig.requireContext();
            binding.imgIcon.setImageDrawable(selectedApp.applicationInfo.loadIcon(ApiConfig.packageManager));
            binding.txtName.setText(selectedApp.label);
            // Checks the FLAG_SYSTEM bit: for example, flags with that bit set select the
            // system-app string, and flags without it select the user-app string.
            binding.txtAppType.setText(
                    (selectedApp.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            ? R.string.appdetail_system_app
                            : R.string.appdetail_user_app
            );
            // Reads hashLookupDone only once; this method does not update the visibility later.
            binding.txtDetected.setVisibility(
                    (selectedApp.hashLookupDone) ? View.VISIBLE : View.GONE);
            binding.txtPackageNameValue.setText(selectedApp.applicationInfo.packageName);
            binding.txtDirectoryValue.setText(selectedApp.applicationInfo.publicSourceDir);

            // Scale the size by 1000 per unit prefix; beyond the known prefixes "Y" is used.
            long apkSize = selectedApp.apkSize;
            // The sign is kept apart and reapplied when formatting, so the loop only handles the
            // magnitude; a size of 0 gives signum 0 and prints 0.00 with the first prefix.
            float signum = Math.signum(apkSize);
            float size;
            // Math.abs(Long.MIN_VALUE) overflows and stays negative, so that one value is given a
            // positive float magnitude near 2^63.
            if (apkSize != Long.MIN_VALUE) {
                size = Math.abs(apkSize);
            } else {
                size = 9.223372E18F;
            }
            // Stays null only if the magnitude reached 1000 or more at every prefix.
            String sizeText = null;
            for (String prefix : SizeUnits.prefixes) {
                // For example, 2,500,000 bytes becomes 2,500 after one division and 2.5 after two,
                // so it prints 2.50 with the third prefix.
                if (size < 1000.0F) {
                    sizeText = String.format(Locale.getDefault(), "%.2f %sB", signum * size, prefix);
                    break;
                }
                size /= 1000.0F;
            }
            // At this point the size has been divided by 1000 once per known prefix, so "Y" stands
            // for one step past the last one.
            if (sizeText == null) {
                sizeText = String.format(Locale.getDefault(), "%.2f %sB", signum * size, "Y");
            }
            binding.txtSizeValue.setText(sizeText);

            // The hash starts as the calculating string, and copy, see-more and share start
            // disabled; nothing in this method enables them again.
            binding.txtSha256Value.setText(R.string.calculating);
            binding.btnCopyHash.setEnabled(false);
            binding.btnSeeMore.setEnabled(false);
            binding.btnShare.setEnabled(false);
            binding.txtFalsePositiveSent.setVisibility(View.GONE);

            // Runs on a new thread so onCreateView returns without waiting; the runnable holds
            // this fragment, the selected app and the activity.
            Runnable runnable = new AsyncActionRunnable(this, selectedApp, activity, 0);
            new Thread(runnable).start();

            binding.btnUninstall.setOnClickListener(new ApplicationDetailActionListener(this, selectedApp, 0));

            // Registered with the view's lifecycle owner, so this observer stops getting updates
            // when the view is destroyed, and a new one is added each time the view is created.
            ObserverCallback callback = new ObserverCallback(this, activity, 3);
            viewModel.messageResId.observe(getViewLifecycleOwner(), callback);

            // Inflated with no parent, since the dialog supplies its own container for the view.
            final View input = getLayoutInflater().inflate(R.layout.dialog_false_positive, null);
            // Passed to the OK listener so the reason typed by the user can be read when OK is
            // pressed.
            final EditText etReason = input.findViewById(R.id.etFalsePositiveReason);

            // Title, message and both buttons are fixed now for the app selected at the time the
            // view is created.
            falsePositiveDialog = new AlertDialog.Builder(requireContext(), R.style.ThemeOverlay_RenveliaAntivirus_Dialog_Alert)
                    .setView(input)
                    .setTitle(selectedApp.label)
                    .setMessage(R.string.appdetail_false_positive_dialog)
                    .setPositiveButton(android.R.string.ok,
                            new FalsePositiveReportListener(this, etReason, selectedApp))
                    .setNegativeButton(android.R.string.cancel,
                            new ApplicationDetailNegativeButtonListener(this))
                    .setOnCancelListener(new ApplicationDetailCancelListener(this))
                    .create();

            return root;
        }
        // Reached only by a break from the block, and names the missing view by its resource name.
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }
}
