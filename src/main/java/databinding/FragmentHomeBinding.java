/*
 * Holds the home layout's views as final references: two NestedScrollViews, scan and stop buttons,
 * a shield and a spinner image, two RecyclerViews and four status texts. As a ViewBinding it
 * returns the ConstraintLayout root from getRoot.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout fragment_home, under the names the home observers read them by: idleView is
 * svNotScanning, scanningView svScanning, imageShield imShield, imageScanning imgScanningSpinner,
 * issuesView btnViewDetections, txtStatus txtAnalysisResult, txtLastScan txtSubAnalysisResult,
 * txtScanningStatus txtScanning.
 */
public final class FragmentHomeBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final Button btnScan;
    public final Button btnStopScan;
    public final Button issuesView;
    public final ImageView imageShield;
    public final ImageView imageScanning;
    public final RecyclerView rvAppStats;
    public final RecyclerView rvScanStepper;
    public final NestedScrollView idleView;
    public final NestedScrollView scanningView;
    public final TextView txtStatus;
    public final TextView txtScanPercent;
    public final TextView txtScanningStatus;
    public final TextView txtLastScan;

    /**
     * Parameters come in the ASCII order of their names, so imShield precedes imgScanningSpinner
     * and txtScanPercent precedes txtScanning, and each lands in the field at the same position
     * under its new name.
     */
    public FragmentHomeBinding(ConstraintLayout rootView, Button btnScan, Button btnStopScan, Button btnViewDetections,
            ImageView imShield, ImageView imgScanningSpinner, RecyclerView rvAppStats, RecyclerView rvScanStepper,
            NestedScrollView svNotScanning, NestedScrollView svScanning, TextView txtAnalysisResult,
            TextView txtScanPercent, TextView txtScanning, TextView txtSubAnalysisResult) {
        this.rootView = rootView;
        this.btnScan = btnScan;
        this.btnStopScan = btnStopScan;
        this.issuesView = btnViewDetections;
        this.imageShield = imShield;
        this.imageScanning = imgScanningSpinner;
        this.rvAppStats = rvAppStats;
        this.rvScanStepper = rvScanStepper;
        this.idleView = svNotScanning;
        this.scanningView = svScanning;
        // The last four parameters are all TextViews, so misordering them compiles and shows each
        // status text in the wrong view.
        this.txtStatus = txtAnalysisResult;
        this.txtScanPercent = txtScanPercent;
        this.txtScanningStatus = txtScanning;
        this.txtLastScan = txtSubAnalysisResult;
    }

    /**
     * Narrows the return type to ConstraintLayout, so callers need no cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
