/*
 * Builds the settings screen, fills its widgets from stored settings and keeps the update-interval
 * choice in step with whether notifications are allowed. onCreateView binds the views, sets up the
 * permission launcher and notification manager, then restores the theme, interval and
 * upload-restriction widgets and attaches their listeners. onResume runs after onCreateView, so
 * notificationManager is set by the time it calls applyNotificationState, which checks
 * notifications on every resume. When notifications are off, that method forces the interval
 * spinner to item 3 and saves the interval. saveUpdateInterval converts a spinner item id into
 * seconds, stores it under "notification_update_interval" and passes it to
 * SettingsRepository.applyUpdateInterval.
 */
package com.renvelia.android.ui.settings;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renvelia.android.R;

import androidx.viewbinding.ViewBindings;

import repository.SettingsRepository;

import databinding.FragmentSettingsBinding;

import spinners.SpinnerPositions;

import callbacks.ValueCallback;

import listeners.ThemeSpinnerListener;
import listeners.IntervalSpinnerListener;

import clicklisteners.AboutActionListener;
import clicklisteners.AboutSecondaryListener;

import app.maia.ApiConfig;

public class SettingsFragment extends Fragment {

    public FragmentSettingsBinding binding;

    /**
     * Set in onCreateView and read in onResume, which depends on that order.
     */
    public NotificationManager notificationManager;
    /**
     * Registered in onCreateView, before the fragment starts, as the Activity Result API requires.
     */
    public ActivityResultLauncher<String> permissionLauncher;

    public SettingsRepository settings;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // The container supplies layout parameters, but the view is not attached; the fragment
        // manager adds the returned view itself.
        View view = getLayoutInflater().inflate(R.layout.fragment_settings, container, false);
        int id;
        missingId:
        {
            id = R.id.spSettingsTheme;
            Spinner spSettingsTheme = (Spinner) ViewBindings.findChildViewById(view, id);
            if (spSettingsTheme == null) {
                break missingId;
            }
            id = R.id.spSettingsUpdateInterval;
            Spinner spSettingsUpdateInterval = (Spinner) ViewBindings.findChildViewById(view, id);
            if (spSettingsUpdateInterval == null) {
                break missingId;
            }
            id = R.id.swSettingsUploadOnlyCharging;
            SwitchMaterial swSettingsUploadOnlyCharging = (SwitchMaterial) ViewBindings.findChildViewById(view, id);
            if (swSettingsUploadOnlyCharging == null) {
                break missingId;
            }
            id = R.id.swSettingsUploadOnlyWifi;
            SwitchMaterial swSettingsUploadOnlyWifi = (SwitchMaterial) ViewBindings.findChildViewById(view, id);
            if (swSettingsUploadOnlyWifi == null) {
                break missingId;
            }
            id = R.id.txtSettingsHeader;
            TextView txtSettingsHeader = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsHeader == null) {
                break missingId;
            }
            id = R.id.txtSettingsTheme;
            TextView txtSettingsTheme = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsTheme == null) {
                break missingId;
            }
            id = R.id.txtSettingsUpdateInterval;
            TextView txtSettingsUpdateInterval = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsUpdateInterval == null) {
                break missingId;
            }
            id = R.id.txtSettingsUpdateIntervalDenied;
            TextView txtSettingsUpdateIntervalDenied = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsUpdateIntervalDenied == null) {
                break missingId;
            }
            id = R.id.txtSettingsUpdateIntervalDescription;
            TextView txtSettingsUpdateIntervalDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsUpdateIntervalDescription == null) {
                break missingId;
            }
            id = R.id.txtSettingsUploadConstraints;
            TextView txtSettingsUploadConstraints = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsUploadConstraints == null) {
                break missingId;
            }
            id = R.id.txtSettingsUploadConstraintsDescription;
            TextView txtSettingsUploadConstraintsDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsUploadConstraintsDescription == null) {
                break missingId;
            }
            id = R.id.txtSettingsUploadConstraintsOnlyWhen;
            TextView txtSettingsUploadConstraintsOnlyWhen = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtSettingsUploadConstraintsOnlyWhen == null) {
                break missingId;
            }

            binding = new FragmentSettingsBinding((ScrollView) view, spSettingsTheme, spSettingsUpdateInterval,
                    swSettingsUploadOnlyCharging, swSettingsUploadOnlyWifi, txtSettingsHeader, txtSettingsTheme,
                    txtSettingsUpdateInterval, txtSettingsUpdateIntervalDenied,
                    txtSettingsUpdateIntervalDescription, txtSettingsUploadConstraints,
                    txtSettingsUploadConstraintsDescription, txtSettingsUploadConstraintsOnlyWhen);

            settings = SettingsRepository.instance;
            permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ValueCallback(this, 6));
            notificationManager = requireContext().getSystemService(NotificationManager.class);

            // The stored theme value is mapped to a spinner position through SpinnerPositions, not
            // used as a position directly.
            binding.spSettingsTheme.setSelection(SpinnerPositions.positionOf(settings.getTheme()));
            binding.spSettingsTheme.setOnItemSelectedListener(new ThemeSpinnerListener(this));

            // The default is 0 when nothing has been stored yet.
            int notificationUpdateInterval = settings.preferences.getInt("notification_update_interval", 0);
            // First option whose interval covers the stored value, else option 4.
            int intervalOption = 4;
            // Stored values below 900, including the default 0, skip the search and keep option 4.
            // The loop stops one short of the last entry, so the search never returns the last
            // option. A value larger than every option it checks also ends at 4.
            if (notificationUpdateInterval >= 900L) {
                int[] options = UpdateIntervals.options();
                for (int i = 0; i < options.length - 1; i++) {
                    if (notificationUpdateInterval <= UpdateIntervals.secondsOf(options[i])) {
                        intervalOption = options[i];
                        break;
                    }
                }
            }
            // intervalOption is an option value from UpdateIntervals.options(), not a position, so
            // it goes through SpinnerPositions like the theme.
            binding.spSettingsUpdateInterval.setSelection(SpinnerPositions.positionOf(intervalOption));
            binding.spSettingsUpdateInterval.setOnItemSelectedListener(new IntervalSpinnerListener(this));

            // Upload flags: bit 2 is Wi-Fi only, bit 1 is charging only.
            ApiConfig.requireInitialized();
            // requireInitialized is called before each read of ApiConfig.features. With a
            // restriction value of 3, both switches are checked; with 2, only the Wi-Fi switch is.
            binding.swSettingsUploadOnlyWifi.setChecked((ApiConfig.features.apksUploadRestriction & 2) != 0);
            binding.swSettingsUploadOnlyWifi.setOnClickListener(new AboutActionListener(this, 1));

            ApiConfig.requireInitialized();
            binding.swSettingsUploadOnlyCharging.setChecked((ApiConfig.features.apksUploadRestriction & 1) != 0);
            binding.swSettingsUploadOnlyCharging.setOnClickListener(new AboutSecondaryListener(this, 4));

            return binding.getRoot();
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the screen updates when the user returns after changing
        // notification permission elsewhere. This also saves the interval again each time.
        applyNotificationState(notificationManager.areNotificationsEnabled());
    }

    /**
     * newValue is a spinner item id, used as an index into UpdateIntervals.options(). An id
     * outside that array throws ArrayIndexOutOfBoundsException.
     */
    public final void saveUpdateInterval(long newValue) {
        SettingsRepository settings = this.settings;
        int interval = UpdateIntervals.secondsOf(UpdateIntervals.options()[(int) newValue]);
        // No periodic updates while notifications are disabled.
        if (!settings.notificationManager.areNotificationsEnabled()) {
            interval = 0;
        }
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        settings.preferences.edit().putInt("notification_update_interval", interval).apply();
        settings.applyUpdateInterval(interval);
    }

    /**
     * True on every API level below 33 (TIRAMISU). On 33 and above, it is true only once
     * "notification_prompt_first_launched" is stored as true; it defaults to false.
     */
    public static boolean shouldShowNotificationPrompt() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ApiConfig.prefs().getBoolean("notification_prompt_first_launched", false);
    }

    public final void applyNotificationState(boolean notificationsAreEnabled) {
        long intervalId = binding.spSettingsUpdateInterval.getSelectedItemId();
        if (!notificationsAreEnabled) {
            // Item 3 is shown and passed on, but saveUpdateInterval still stores 0 because
            // notifications are off.
            intervalId = 3;
            binding.spSettingsUpdateInterval.setSelection(3);
        }
        saveUpdateInterval(intervalId);

        // The denied text is shown, and the spinner disabled, only when notifications are off and
        // the prompt check passes. For example, on API 30 with notifications off, the text appears
        // and the spinner cannot be changed. With notifications on, the text is hidden and the
        // spinner enabled.
        boolean showNotificationDisabledView = !notificationsAreEnabled &&
                shouldShowNotificationPrompt();
        binding.txtSettingsUpdateIntervalDenied.setVisibility(showNotificationDisabledView ? View.VISIBLE : View.GONE);
        binding.spSettingsUpdateInterval.setEnabled(!showNotificationDisabledView);
    }
}
