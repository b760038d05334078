/*
 * Builds the APK upload screen: it inflates the layout, binds every view, registers the
 * activity-result launchers, gets the shared view model and attaches the two button listeners.
 * Only one of the two permission-related launchers is created, chosen by SDK level. openApkPicker
 * uses the launcher registered in onCreateView, so it must not run before the view exists. Each
 * onResume re-checks storage permission and shows or hides the permission notice.
 */
package com.renvelia.android.ui.uploadmyapp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBindings;

import com.renvelia.android.R;

import clicklisteners.AboutActionListener;

import common.DeviceUtils;
import common.PermissionResultCallback;

import app.maia.ApiConfig;

import databinding.FragmentUploadMyAppBinding;

import listeners.UploadApkClickListener;

import app.scheduling.CallbackAdapter;

import observers.ManageStorageResultCallback;

public class UploadMyAppFragment extends Fragment
{
    /**
     * Set only when every view was found; updateDisclaimerVisibility dereferences it, so it must
     * not run before onCreateView has returned.
     */
    public FragmentUploadMyAppBinding binding;
    public ActivityResultLauncher<String[]> filePickerLauncher;
    public ActivityResultLauncher<String> permissionLauncher;
    /**
     * Non-null only on API 30 and above, while permissionLauncher is non-null only below it; code
     * that uses either must test the same SDK level or it will hit the null one.
     */
    public ActivityResultLauncher<Intent> manageStorageLauncher;
    public UploadMyAppViewModel viewModel;
    public Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // root itself.
        View view = getLayoutInflater().inflate(R.layout.fragment_upload_my_app, container, false);
        // Updated before each lookup, so after a break it still holds the ID of the view that was
        // not found, for the exception message.
        int missingId;

        // Every view of the layout must be present; the first missing one aborts the binding.
        bindViews:
        {
            missingId = R.id.btnUmaReadReports;
            Button btnUmaReadReports = ViewBindings.findChildViewById(view, R.id.btnUmaReadReports);

            if (btnUmaReadReports == null)
            {
                break bindViews;
            }

            missingId = R.id.btnUmaUploadApk;
            Button btnUmaUploadApk = ViewBindings.findChildViewById(view, R.id.btnUmaUploadApk);

            if (btnUmaUploadApk == null)
            {
                break bindViews;
            }

            missingId = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(view, R.id.imageView2);

            if (imageView2 == null)
            {
                break bindViews;
            }

            missingId = R.id.imgAndroidLogo;
            ImageView imgAndroidLogo = ViewBindings.findChildViewById(view, R.id.imgAndroidLogo);

            if (imgAndroidLogo == null)
            {
                break bindViews;
            }

            missingId = R.id.scrollView2;
            ScrollView scrollView2 = ViewBindings.findChildViewById(view, R.id.scrollView2);

            if (scrollView2 == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUmaPermission;
            TextView txtUmaPermission = ViewBindings.findChildViewById(view, R.id.txtUmaPermission);

            if (txtUmaPermission == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUmaSubtitle;
            TextView txtUmaSubtitle = ViewBindings.findChildViewById(view, R.id.txtUmaSubtitle);

            if (txtUmaSubtitle == null)
            {
                break bindViews;
            }

            missingId = R.id.txtUmaTitle;
            TextView txtUmaTitle = ViewBindings.findChildViewById(view, R.id.txtUmaTitle);

            if (txtUmaTitle == null)
            {
                break bindViews;
            }

            // The cast assumes the layout's root element is a ConstraintLayout; any other root
            // throws ClassCastException here.
            ConstraintLayout root = (ConstraintLayout) view;
            binding = new FragmentUploadMyAppBinding(root, btnUmaReadReports, btnUmaUploadApk, imageView2,
                imgAndroidLogo, scrollView2, txtUmaPermission, txtUmaSubtitle, txtUmaTitle);
            // ApiConfig.appContext is read only after it was set.
            ApiConfig.requireContext();
            appContext = ApiConfig.appContext;

            // Build.VERSION_CODES.R is API 30. Registration happens in onCreateView, before the
            // fragment is started, as the Activity Result API requires; registering after that
            // point throws IllegalStateException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                manageStorageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ManageStorageResultCallback(this, 9));
            }
            else
            {
                permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(this));
            }

            // Register for the result of the picker intent.
            filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new CallbackAdapter(this, 9));

            // The view model is scoped to the hosting activity.
            viewModel = new ViewModelProvider(requireActivity()).get(UploadMyAppViewModel.class);

            // Both listeners get this fragment, so they can reach its public fields and methods.
            binding.btnUmaUploadApk.setOnClickListener(new UploadApkClickListener(this, 2));
            binding.btnUmaReadReports.setOnClickListener(new AboutActionListener(this, 2));

            return root;
        }

        // Reached only through a break, and getResourceName turns the numeric ID into its
        // package:type/entry form.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-checking on every resume means a permission granted in system settings hides the
        // notice as soon as the user comes back.
        updateDisclaimerVisibility();
    }

    public final void updateDisclaimerVisibility()
    {
        Context context = requireContext().getApplicationContext();
        boolean allPermissionsGranted = DeviceUtils.hasStoragePermission(context);
        // GONE rather than INVISIBLE, so the notice takes no layout space when the permission is
        // held.
        binding.txtUmaPermission.setVisibility(allPermissionsGranted ? View.GONE : View.VISIBLE);
    }

    public final void openApkPicker()
    {
        // Only APK files are offered.
        filePickerLauncher.launch(new String[]{"application/vnd.android.package-archive"}, null);
    }
}
