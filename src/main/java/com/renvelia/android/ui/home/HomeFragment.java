/*
 * Builds the home screen for scans. onCreateView binds the layout, gets the activity-scoped
 * HomeViewModel and observes its LiveData fields (state, last scan time, counts, percent and
 * result texts) for the view's lifetime. It feeds the counts into a StatsAdapter and shows the
 * view model's ScanStepAdapter. onResume refreshes the counts in two background tasks. Unless a
 * scan is running, it also derives the idle state from the stored last scan time and the number of
 * stored detections, and records that state as stateBeforeScan. onDestroy cancels a running scan
 * and restores that recorded state.
 */
package com.renvelia.android.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import clicklisteners.AboutSecondaryListener;

import background.BackgroundExecutor;

import app.scheduling.CallbackAdapter;
import callback.StatsCountCallback;

import com.renvelia.android.R;

import app.maia.ApiConfig;

import app.home.BaseHiltFragment;
import app.home.HomeScanClickListener;
import app.home.HomeStateObserver;
import app.home.HomeStatusObserver;
import app.home.IssueCountCallback;
import app.home.ScanCountCallback;
import app.home.StatsAdapter;

import app.scan.FetchTask;

import databinding.FragmentHomeBinding;

import java.util.Date;

import observer.IssueStatsCallback;

import androidx.viewbinding.ViewBindings;

public class HomeFragment extends BaseHiltFragment {

    /**
     * Main view binding for the HomeFragment.
     */
    public FragmentHomeBinding binding;

    /**
     * ViewModel for storing UI-related data and logic.
     */
    public HomeViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getLayoutInflater().inflate(R.layout.fragment_home, container, false);

        // Bind the required views, reporting the first one that is missing
        int missingId;
        // missingId is set before each lookup, so a break leaves the id of the first absent view
        // for the exception thrown after the block. The block returns only when all thirteen views
        // are found. Example: without txtScanning, the message names R.id.txtScanning.
        bindViews: {
            missingId = R.id.btnScan;
            Button btnScan = (Button) ViewBindings.findChildViewById(root, R.id.btnScan);
            if (btnScan == null) {
                break bindViews;
            }
            missingId = R.id.btnStopScan;
            Button btnStopScan = (Button) ViewBindings.findChildViewById(root, R.id.btnStopScan);
            if (btnStopScan == null) {
                break bindViews;
            }
            missingId = R.id.btnViewDetections;
            Button btnViewDetections = (Button) ViewBindings.findChildViewById(root, R.id.btnViewDetections);
            if (btnViewDetections == null) {
                break bindViews;
            }
            missingId = R.id.imShield;
            ImageView imShield = (ImageView) ViewBindings.findChildViewById(root, R.id.imShield);
            if (imShield == null) {
                break bindViews;
            }
            missingId = R.id.imgScanningSpinner;
            ImageView imgScanningSpinner = (ImageView) ViewBindings.findChildViewById(root, R.id.imgScanningSpinner);
            if (imgScanningSpinner == null) {
                break bindViews;
            }
            missingId = R.id.rvAppStats;
            RecyclerView rvAppStats = (RecyclerView) ViewBindings.findChildViewById(root, R.id.rvAppStats);
            if (rvAppStats == null) {
                break bindViews;
            }
            missingId = R.id.rvScanStepper;
            RecyclerView rvScanStepper = (RecyclerView) ViewBindings.findChildViewById(root, R.id.rvScanStepper);
            if (rvScanStepper == null) {
                break bindViews;
            }
            missingId = R.id.svNotScanning;
            NestedScrollView svNotScanning = (NestedScrollView) ViewBindings.findChildViewById(root, R.id.svNotScanning);
            if (svNotScanning == null) {
                break bindViews;
            }
            missingId = R.id.svScanning;
            NestedScrollView svScanning = (NestedScrollView) ViewBindings.findChildViewById(root, R.id.svScanning);
            if (svScanning == null) {
                break bindViews;
            }
            missingId = R.id.txtAnalysisResult;
            TextView txtAnalysisResult = (TextView) ViewBindings.findChildViewById(root, R.id.txtAnalysisResult);
            if (txtAnalysisResult == null) {
                break bindViews;
            }
            missingId = R.id.txtScanPercent;
            TextView txtScanPercent = (TextView) ViewBindings.findChildViewById(root, R.id.txtScanPercent);
            if (txtScanPercent == null) {
                break bindViews;
            }
            missingId = R.id.txtScanning;
            TextView txtScanning = (TextView) ViewBindings.findChildViewById(root, R.id.txtScanning);
            if (txtScanning == null) {
                break bindViews;
            }
            missingId = R.id.txtSubAnalysisResult;
            TextView txtSubAnalysisResult = (TextView) ViewBindings.findChildViewById(root, R.id.txtSubAnalysisResult);
            if (txtSubAnalysisResult == null) {
                break bindViews;
            }

            ConstraintLayout rootLayout = (ConstraintLayout) root;
            binding = new FragmentHomeBinding(rootLayout, btnScan, btnStopScan, btnViewDetections, imShield,
                    imgScanningSpinner, rvAppStats, rvScanStepper, svNotScanning, svScanning, txtAnalysisResult,
                    txtScanPercent, txtScanning, txtSubAnalysisResult);
            // Initialize the ViewModel scoped to the parent activity
            viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);

            // Observers are tied to the view's lifecycle rather than the fragment's. They are
            // removed when the view is destroyed, so a recreated view does not stack duplicate
            // observers on the longer-lived view model.
            LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

            // Observe scan state changes and update the UI
            viewModel.state.observe(lifecycleOwner, new HomeStateObserver(this, 0));

            // Observe last scan time and update the UI
            viewModel.lastScanTime.observe(lifecycleOwner, new HomeStatusObserver(this, 0));

            // Adapter for the app statistics list
            StatsAdapter statsAdapter = new StatsAdapter(0, 0, 0);

            // Extra view modifications
            binding.rvAppStats.setHasFixedSize(true);
            binding.rvAppStats.setAdapter(statsAdapter);
            // Vertical list, not reversed
            binding.rvAppStats.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));

            // Update UI when total apps count changes
            viewModel.totalApps.observe(lifecycleOwner, new CallbackAdapter(statsAdapter, 5));

            // Update UI when scanned apps count changes
            viewModel.scannedApps.observe(lifecycleOwner, new StatsCountCallback(statsAdapter, 4));

            // Update UI when issue count changes
            IssueStatsCallback issueStatsObserver = new IssueStatsCallback(this, statsAdapter);
            // All three count observers share statsAdapter, the adapter set on rvAppStats.
            viewModel.issueCount.observe(lifecycleOwner, issueStatsObserver);

            // Update the scan percentage
            viewModel.scanPercent.observe(lifecycleOwner, new HomeStatusObserver(this, 1));

            // Update the analysis result text
            viewModel.analysisResult.observe(lifecycleOwner, new CallbackAdapter(this, 6));

            // Update the analysis result subtext
            viewModel.subAnalysisResult.observe(lifecycleOwner, new HomeStateObserver(this, 1));

            // Configure the RecyclerView with the ScanStepAdapter
            binding.rvScanStepper.setAdapter(viewModel.scanStepAdapter);
            // The step adapter is a final field of the view model. Steps added during a scan
            // therefore stay in it when the view is recreated, and the new RecyclerView shows them
            // again.
            binding.rvScanStepper.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));

            // Set up button click listeners
            binding.btnScan.setOnClickListener(new HomeScanClickListener(this, 1));
            binding.btnStopScan.setOnClickListener(new AboutSecondaryListener(this, 2));
            binding.issuesView.setOnClickListener(new HomeScanClickListener(this, 0));

            return rootLayout;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // viewModel is assigned only in onCreateView, so it is still null if the fragment is
        // destroyed before its view was created.
        if (viewModel != null) {
            // Cancel an ongoing scan and restore the previous state
            viewModel.cancelScan();
            // This must run after cancelScan. On the main thread, cancelScan changes SCANNING to
            // CANCELLING at once with setValue and cancels the work tagged maia_check_hashes. This
            // call then still sees a scanning state, since CANCELLING counts as scanning, and sets
            // state back to stateBeforeScan. Example: ISSUES_FOUND before the scan and SCANNING
            // now ends as ISSUES_FOUND.
            viewModel.restoreStateAfterScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the statistics in the background
        Context applicationContext = viewModel.getApplication().getApplicationContext();
        BackgroundExecutor.execute(new FetchTask(viewModel.appRepository,
                new ScanCountCallback(viewModel, applicationContext), 2));
        BackgroundExecutor.execute(new FetchTask(viewModel.appRepository,
                new IssueCountCallback(viewModel, applicationContext), 1));

        // Skipped during a scan, so the idle state computed here cannot overwrite SCANNING or
        // CANCELLING. stateBeforeScan also keeps the value it held when the scan began.
        if (!viewModel.isScanning()) {
            long lastScanTimeInMillis = ApiConfig.prefs().getLong("last_scan_time_millis", 0L);
            // The stored time is 0 when the key was never written by saveScanTime, which runs
            // after a finished scan. In that case the screen shows NOT_ANALYZED_YET with no date.
            if (lastScanTimeInMillis != 0) {
                viewModel.lastScanTime.setValue(new Date(lastScanTimeInMillis));
                // The issue count here comes from the stored detections and is set synchronously,
                // so issueCount observers update before the state changes. Example: 3 stored
                // detections give issueCount 3 and ISSUES_FOUND. 0 detections give
                // NO_ISSUES_DETECTED and leave issueCount unchanged.
                int detectedCount = viewModel.scanRepository.getHashConfig().getDetected().size();
                if (detectedCount > 0) {
                    viewModel.issueCount.setValue(detectedCount);
                    viewModel.state.setValue(HomeViewModel.ScanState.ISSUES_FOUND);
                } else {
                    viewModel.state.setValue(HomeViewModel.ScanState.NO_ISSUES_DETECTED);
                }
            } else {
                viewModel.state.setValue(HomeViewModel.ScanState.NOT_ANALYZED_YET);
                viewModel.lastScanTime.setValue(null);
            }

            // Saved so that restoreStateAfterScan, called from onDestroy, can return to this idle
            // state after cancelling a scan.
            viewModel.stateBeforeScan = viewModel.state.getValue();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
