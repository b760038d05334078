/*
 * Debounces edits in the search field. Each edit cancels the pending timer, and afterTextChanged
 * starts a new one, so apps reload with the field's text only after 500 ms without further typing.
 * The cancel always comes before the new schedule because TextWatcher calls onTextChanged before
 * afterTextChanged.
 */
package app.applications;

import android.text.Editable;
import android.text.TextWatcher;

import com.renvelia.android.ui.applications.ApplicationsFragment;

import java.util.Timer;
import java.util.TimerTask;

public class SearchTextWatcher implements TextWatcher {
    public final ApplicationsFragment fragment;
    /**
     * The most recently scheduled timer; null until the first edit.
     */
    public Timer timer;

    public SearchTextWatcher(ApplicationsFragment applicationsFragment) {
        this.fragment = applicationsFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // A new Timer is needed for each edit because a cancelled Timer cannot schedule again.
        Timer timer = new Timer();
        this.timer = timer;
        // Example: typing "a" then "b" within 500 ms. "a" schedules a task, "b" cancels it in
        // onTextChanged and schedules another, so only one load runs, with "ab".
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ApplicationsFragment applicationsFragment = SearchTextWatcher.this.fragment;
                // This runs on the Timer's own thread, so the search field is read and the load
                // started on the main thread.
                applicationsFragment.binding.etAppListSearch.post(() ->
                        applicationsFragment.loadApplications(applicationsFragment.binding.etAppListSearch.getText().toString()));
            }
        }, 500L);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Cancelling drops the pending task and ends that Timer's thread.
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
        }
    }
}
