/*
 * Shows the list of APK uploads with a tab layout and a loading indicator. onCreateView binds the
 * views and gets a ViewModel scoped to the host activity. It attaches observers for the loading
 * flag and the upload list, then sets loading to true. Finally it hands the ViewModel's shared
 * store, with a LoadApkUploadsTask wrapping the ViewModel, to a CopyApkTask run on
 * BackgroundExecutor.
 */
package com.renvelia.android.ui.uploadlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvelia.android.R;

import lists.ListCallback;

import background.BackgroundExecutor;

import androidx.viewbinding.ViewBindings;

import observers.ManageStorageResultCallback;

import databinding.FragmentApkUploadListBinding;

import loaders.LoadApkUploadsTask;

import tasks.CopyApkTask;

import uploads.UploadRecordStore;

public class ApkUploadListFragment extends Fragment {

    public FragmentApkUploadListBinding binding;

    public ApkUploadListViewModel viewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = getLayoutInflater().inflate(R.layout.fragment_apk_upload_list, container, false);
        int id;
        missingId:
        {
            id = R.id.layoutLoadingApps;
            LinearLayout layoutLoadingApps = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (layoutLoadingApps == null) {
                break missingId;
            }
            id = R.id.pbLoadingApps;
            ProgressBar pbLoadingApps = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (pbLoadingApps == null) {
                break missingId;
            }
            id = R.id.rvMyApkUploads;
            RecyclerView rvMyApkUploads = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (rvMyApkUploads == null) {
                break missingId;
            }
            id = R.id.tlMyApkUploads;
            TabLayout tlMyApkUploads = (TabLayout) ViewBindings.findChildViewById(view, id);
            if (tlMyApkUploads == null) {
                break missingId;
            }
            id = R.id.txtLoadingApps;
            TextView txtLoadingApps = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtLoadingApps == null) {
                break missingId;
            }

            binding = new FragmentApkUploadListBinding((ConstraintLayout) view, layoutLoadingApps,
                    pbLoadingApps, rvMyApkUploads, tlMyApkUploads, txtLoadingApps);

            FragmentActivity activity = requireActivity();
            // Scoped to the activity, so the ViewModel and its store outlive this fragment's view
            // and are shared with other fragments of the same activity.
            viewModel = new ViewModelProvider(activity).get(ApkUploadListViewModel.class);

            // Observing with the view lifecycle owner removes these observers when the view is
            // destroyed, so recreating the view does not stack duplicate observers.
            viewModel.isLoading.observe(getViewLifecycleOwner(), new ManageStorageResultCallback(this, 8));

            viewModel.apkUploadList.observe(getViewLifecycleOwner(), new ListCallback(this, 8));

            // Start loading the uploads in the background.
            viewModel.isLoading.setValue(Boolean.TRUE);
            UploadRecordStore repository = viewModel.repository;
            LoadApkUploadsTask onLoaded = new LoadApkUploadsTask(viewModel);
            // A new background load starts every time the view is created, including when the
            // fragment is shown again.
            BackgroundExecutor.execute(new CopyApkTask(repository, onLoaded, 2));

            return binding.getRoot();
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }
}
