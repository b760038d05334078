package clicklisteners;

import android.content.SharedPreferences;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.renvelia.android.R;
import com.renvelia.android.ui.about.AboutFragment;
import com.renvelia.android.ui.settings.SettingsFragment;
import com.renvelia.android.ui.uploadmyapp.UploadMyAppFragment;

import app.maia.ApiConfig;
import app.maia.SdkFeatures;

/**
 * Click listener; kind picks the action. 0: the about logo, 1: the Wi-Fi-only upload switch,
 * 2: the upload screen's button that opens the uploads list.
 */
public final class AboutActionListener implements View.OnClickListener {
    /** Logo taps that bring up the logo's message. */
    public static final int LOGO_TAPS = 5;

    public final int kind;
    public final Object target;

    public AboutActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                AboutFragment fragment = (AboutFragment) target;
                // The one toast is reused, so fast taps don't queue toasts.
                if (++fragment.counter >= LOGO_TAPS) {
                    fragment.counter = 0;
                    fragment.toast.setText(R.string.about_logo_message);
                    fragment.toast.show();
                }
                return;
            }
            case 1: {
                SettingsFragment fragment = (SettingsFragment) target;
                setUploadRestriction(SdkFeatures.ALLOW_WIFI_UPLOAD, fragment.binding.swSettingsUploadOnlyWifi.isChecked());
                return;
            }
            case 2: {
                UploadMyAppFragment fragment = (UploadMyAppFragment) target;
                NavHostFragment.findNavController(fragment).navigate(R.id.action_upload_to_apk_upload_list);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Sets or clears one upload restriction flag of the SDK features, stores the features and
     * applies them, which reschedules the periodic upload under the new constraints.
     */
    public static void setUploadRestriction(int flag, boolean on) {
        SdkFeatures features = ApiConfig.features;
        features.apksUploadRestriction = on ? features.apksUploadRestriction | flag : features.apksUploadRestriction & ~flag;
        SharedPreferences.Editor editor = ApiConfig.prefs().edit();
        features.writeTo(editor);
        editor.apply();
        ApiConfig.applyFeatures(features);
    }
}
