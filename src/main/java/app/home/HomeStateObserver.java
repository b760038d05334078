/*
 * Updates the home screen from view model data, choosing by kind. Kind 0 reacts to a scan state.
 * It swaps the idle and scanning views, starts the scanning animation or clears every scan step,
 * and then sets the status text, shield image and issues view for that state. Other kinds rebuild
 * the hash-check step from the view model's current task and sub-result while a scan is running.
 */
package app.home;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.lifecycle.Observer;

import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.home.HomeViewModel;
import com.renvelia.android.ui.home.ScanStepAdapter;

/**
 * Case 0 expects a ScanState; any other value of kind expects a String. The String itself is ignored,
 * and the current task is read from the view model instead.
 */
public final class HomeStateObserver implements Observer {
    public final HomeFragment fragment;
    /**
     * 0 selects scan-state handling; any other value selects step handling.
     */
    public final int kind;

    public HomeStateObserver(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object newValue) {
        switch (kind) {
            case 0:
                final HomeFragment homeFragment = this.fragment;
                HomeViewModel.ScanState state = (HomeViewModel.ScanState) newValue;
                // Adjust buttons and progress bar visibility
                final boolean isScanning = homeFragment.viewModel.isScanning();
                homeFragment.binding.idleView.setVisibility(isScanning ? View.GONE : View.VISIBLE);
                homeFragment.binding.scanningView.setVisibility(isScanning ? View.VISIBLE : View.GONE);
                // Start the vector animation while scanning, otherwise clear the steps
                if (isScanning) {
                    final Drawable scanningIcon = homeFragment.binding.imageScanning.getDrawable();

                    if (scanningIcon instanceof AnimatedVectorDrawable) {
                        AnimatedVectorDrawable animatedIcon = (AnimatedVectorDrawable) scanningIcon;
                        // Guarded so that repeated scanning updates leave an animation already
                        // running alone.
                        if (!animatedIcon.isRunning()) {
                            animatedIcon.start();
                        }
                    }
                } else {
                    final ScanStepAdapter adapter = homeFragment.viewModel.scanStepAdapter;
                    // The count is taken before clearing, so the removal notice covers exactly the
                    // old rows; three steps, for example, remove positions 0 to 2. The key map is
                    // cleared along with the list so the two stay in step.
                    final int count = adapter.steps.size();
                    adapter.steps.clear();
                    adapter.stepIndexByKey.clear();
                    adapter.notifyItemRangeRemoved(0, count);
                }
                // Adjust UI
                switch (state) {
                    case NOT_ANALYZED_YET:
                        homeFragment.binding.txtStatus.setText(R.string.home_waiting_for_first_analysis);
                        homeFragment.binding.imageShield.setImageResource(R.drawable.shield_empty);
                        homeFragment.binding.issuesView.setVisibility(View.GONE);
                        break;
                    case ISSUES_FOUND:
                        final Integer issueCount = homeFragment.viewModel.issueCount.getValue();
                        // A null issue count is shown as zero. The count both picks the plural
                        // form and fills in the number, so 1 gives the singular message reading 1.
                        final int issues = issueCount != null ? (int) issueCount : 0;
                        final String message = homeFragment.getResources().getQuantityString(
                                R.plurals.home_issues_detected,
                                issues,
                                issues
                        );
                        homeFragment.binding.txtStatus.setText(message);
                        homeFragment.binding.imageShield.setImageResource(R.drawable.shield_sick);
                        homeFragment.binding.issuesView.setVisibility(View.VISIBLE);
                        break;
                    case NO_ISSUES_DETECTED:
                        homeFragment.binding.txtStatus.setText(R.string.home_no_issues_detected);
                        homeFragment.binding.imageShield.setImageResource(R.drawable.shield_check);
                        homeFragment.binding.issuesView.setVisibility(View.GONE);
                        break;
                    // SCANNING and CANCELLING set only the text inside the scanning view; the
                    // shield and issues view keep whatever they showed last.
                    case SCANNING:
                        homeFragment.binding.txtScanningStatus.setText(R.string.home_scanning_device);
                        break;
                    case CANCELLING:
                        homeFragment.binding.txtScanningStatus.setText(R.string.home_cancelling);
                }
                break;
            default:
                final HomeFragment homeFragment2 = this.fragment;
                String newValue2 = (String) newValue;
                // Populate the Steps status container
                final String currentTask = homeFragment2.viewModel.analysisResult.getValue();
                // A step is added or updated only while scanning, and only for the
                // task_check_hashes task. It is keyed by the task name, and its detail comes from
                // subAnalysisResult.
                if (homeFragment2.viewModel.isScanning() && "task_check_hashes".equals(currentTask)) {
                    final ScanStepAdapter.ScanStep step = new ScanStepAdapter.ScanStep(
                            homeFragment2.getString(R.string.home_processing_apks),
                            homeFragment2.viewModel.subAnalysisResult.getValue());
                    homeFragment2.viewModel.scanStepAdapter.addOrUpdateStep(currentTask, step);
                }
        }
    }
}
