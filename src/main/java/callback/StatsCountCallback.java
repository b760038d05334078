package callback;

import androidx.lifecycle.Observer;

import app.home.StatsAdapter;

/**
 * Puts an observed count into the stats adapter; kind 4 is the scanned apps' row (1).
 */
public final class StatsCountCallback implements Observer<Integer> {
    public final StatsAdapter adapter;

    public StatsCountCallback(StatsAdapter adapter, int kind) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged(Integer count) {
        adapter.setCount(1, count);
    }
}
