/*
 * One click listener class serves five buttons on different screens. The constructor's target is
 * cast to the screen class that kind selects, so a kind paired with the wrong target throws
 * ClassCastException on click.
 */
package clicklisteners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvelia.android.R;
import com.renvelia.android.ui.about.AboutFragment;
import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.ui.settings.SettingsFragment;

import app.maia.ApiConfig;
import app.maia.SdkFeatures;

/**
 * Click listener; kind picks the action. 0: the about screen's Terms button, 1: the detail screen's
 * false-positive button, 2: the home screen's Stop button, 3: the registration screen's Register
 * button, 4: the charging-only upload switch.
 */
public final class AboutSecondaryListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AboutSecondaryListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                AboutFragment fragment = (AboutFragment) target;
                // Opens the terms address from a string resource in whatever app handles
                // ACTION_VIEW; with no such app installed, startActivity throws
                // ActivityNotFoundException.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.about_terms_url))));
                return;
            }
            case 1: {
                // Disabled until the dialog closes; its buttons and cancelling enable it again.
                ApplicationDetailFragment fragment = (ApplicationDetailFragment) target;
                fragment.binding.btnFalsePositive.setEnabled(false);
                fragment.falsePositiveDialog.show();
                return;
            }
            // Only asks the home view model to cancel the scan; nothing on screen changes here.
            case 2:
                ((HomeFragment) target).viewModel.cancelScan();
                return;
            case 3: {
                // Both consents are needed before anything is sent.
                RegisterDeviceActivity activity = (RegisterDeviceActivity) target;
                if (!activity.binding.cbPrivacyPolicy.isChecked()) {
                    // Posts the string resource id as the status and returns before anything is
                    // stored or sent.
                    activity.viewModel.registerStatusCode.setValue(R.string.register_privacy_required);
                    return;
                }
                if (!activity.binding.cbTermsOfUse.isChecked()) {
                    activity.viewModel.registerStatusCode.setValue(R.string.register_terms_required);
                    return;
                }
                // The acceptance is stored before registering, so it persists even if the
                // registration later fails.
                ApiConfig.prefs().edit().putBoolean("terms_accepted", true).apply();
                // Disabling the button keeps repeated taps from starting a second registration
                // while this one runs.
                activity.binding.btnRegister.setEnabled(false);
                activity.binding.pbRegister.setVisibility(View.VISIBLE);
                activity.binding.txtRegister.setText(R.string.register_registering);
                activity.binding.layoutRegistering.setVisibility(View.VISIBLE);
                activity.viewModel.registerDevice();
                return;
            }
            case 4: {
                SettingsFragment fragment = (SettingsFragment) target;
                // Reuses the shared helper with the charging flag; the switch's state after the
                // click decides whether the flag is set or cleared.
                AboutActionListener.setUploadRestriction(SdkFeatures.ALLOW_CHARGING_UPLOAD,
                        fragment.binding.swSettingsUploadOnlyCharging.isChecked());
                return;
            }
            default:
                return;
        }
    }
}
