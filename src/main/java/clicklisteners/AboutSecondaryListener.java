package clicklisteners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvelia.android.R;
import com.renvelia.android.ui.about.AboutFragment;
import com.renvelia.android.ui.settings.SettingsFragment;

import app.maia.SdkFeatures;

/**
 * Click listener; kind picks the action. 0: the about screen's Terms button, 4: the
 * charging-only upload switch.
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
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.about_terms_url))));
                return;
            }
            case 4: {
                SettingsFragment fragment = (SettingsFragment) target;
                AboutActionListener.setUploadRestriction(SdkFeatures.ALLOW_CHARGING_UPLOAD,
                        fragment.binding.swSettingsUploadOnlyCharging.isChecked());
                return;
            }
            default:
                return;
        }
    }
}
