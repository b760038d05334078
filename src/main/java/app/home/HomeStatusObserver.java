/*
 * Updates two home-screen texts, chosen by kind. Kind 0 shows the formatted last scan date, or a
 * no-analysis message when the date is null; any other kind shows the scan percentage.
 */
package app.home;

import androidx.lifecycle.Observer;

import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeFragment;

import java.util.Date;

import app.util.DateFormatter;

public final class HomeStatusObserver implements Observer {

    public final HomeFragment fragment;
    /**
     * 0 selects the last-scan date; every other value selects the percent.
     */
    public final int kind;

    public HomeStatusObserver(HomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object newValue) {
        switch (kind) {
            case 0:
                final HomeFragment homeFragment = this.fragment;
                Date lastScanDate = (Date) newValue;
                // Update the last analysis timestamp if needed
                if (lastScanDate != null) {
                    final String lastScanTimestamp = homeFragment.getString(R.string.home_last_scan_execution, DateFormatter.format(lastScanDate));
                    homeFragment.binding.txtLastScan.setText(lastScanTimestamp);
                } else {
                    homeFragment.binding.txtLastScan.setText(R.string.home_no_analysis_done_yet);
                }
                break;
            default:
                final HomeFragment homeFragment2 = this.fragment;
                Integer percent = (Integer) newValue;
                // The Integer is passed to getString as a format argument, so 42, for example,
                // fills the decimal_percent pattern.
                homeFragment2.binding.txtScanPercent.setText(homeFragment2.getString(R.string.decimal_percent, percent));
        }
    }
}
