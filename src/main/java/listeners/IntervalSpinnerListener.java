package listeners;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import com.renvelia.android.ui.settings.SettingsFragment;

import app.maia.ApiConfig;

/** Stores and applies the notification interval chosen in settings. */
public final class IntervalSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SettingsFragment fragment;

    public IntervalSpinnerListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.saveUpdateInterval(id);
        // From API 33 on, with notifications off, the permission is asked for once (the flag is
        // not yet set); ValueCallback kind 6 applies the answer.
        if (!fragment.notificationManager.areNotificationsEnabled() && !SettingsFragment.shouldShowNotificationPrompt()) {
            ApiConfig.prefs().edit().putBoolean("notification_prompt_first_launched", true).apply();
            fragment.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
