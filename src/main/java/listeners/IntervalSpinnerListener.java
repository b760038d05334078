package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.renvelia.android.ui.settings.SettingsFragment;

/** Stores and applies the notification interval chosen in settings. */
public final class IntervalSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment fragment;

    public IntervalSpinnerListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.saveUpdateInterval(id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
