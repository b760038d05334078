package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.renvelia.android.ui.settings.SettingsFragment;

/** Applies and keeps the theme chosen in settings; positions are the theme options less one. */
public final class ThemeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment fragment;

    public ThemeSpinnerListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.settings.setTheme(position + 1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
