package observer;

import androidx.lifecycle.Observer;

import com.renvelia.android.ui.home.HomeFragment;

import app.home.StatsAdapter;

/**
 * Puts the observed issue count into the detections row (2) of the home screen's stats.
 */
public final class IssueStatsCallback implements Observer<Integer> {
    public final HomeFragment fragment;
    public final StatsAdapter adapter;

    public IssueStatsCallback(HomeFragment fragment, StatsAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(Integer count) {
        adapter.setCount(2, count);
    }
}
