/*
 * Holds the device-registration layout's views as final references set once by the constructor: a
 * register button, privacy-policy and terms-of-use check boxes, an image, a LinearLayout with a
 * progress bar, and texts. As a ViewBinding it exposes the ConstraintLayout root, which is kept in
 * a field named root rather than rootView.
 */
package databinding;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Views of layout activity_register_device.
 */
public final class ActivityRegisterDeviceBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final Button btnRegister;
    public final CheckBox cbPrivacyPolicy;
    public final CheckBox cbTermsOfUse;
    public final ImageView imgLogoIcon;
    public final LinearLayout layoutRegistering;
    public final ProgressBar pbRegister;
    public final TextView txtRenveliaDescription;
    public final TextView txtPrivacyPolicy;
    public final TextView txtRegister;
    public final TextView txtTermsOfUse;
    public final TextView txtWelcomeRenvelia;

    /**
     * Twelve positional arguments: the two CheckBoxes sit together and the last five are
     * TextViews, so a swap within either group compiles silently; match the field order exactly.
     */
    public ActivityRegisterDeviceBinding(ConstraintLayout root, Button btnRegister, CheckBox cbPrivacyPolicy,
            CheckBox cbTermsOfUse, ImageView imgLogoIcon, LinearLayout layoutRegistering, ProgressBar pbRegister,
            TextView txtRenveliaDescription, TextView txtPrivacyPolicy, TextView txtRegister, TextView txtTermsOfUse,
            TextView txtWelcomeRenvelia) {
        this.root = root;
        this.btnRegister = btnRegister;
        this.cbPrivacyPolicy = cbPrivacyPolicy;
        this.cbTermsOfUse = cbTermsOfUse;
        this.imgLogoIcon = imgLogoIcon;
        this.layoutRegistering = layoutRegistering;
        this.pbRegister = pbRegister;
        this.txtRenveliaDescription = txtRenveliaDescription;
        this.txtPrivacyPolicy = txtPrivacyPolicy;
        this.txtRegister = txtRegister;
        this.txtTermsOfUse = txtTermsOfUse;
        this.txtWelcomeRenvelia = txtWelcomeRenvelia;
    }

    /**
     * Returns the ConstraintLayout type rather than View, so callers get the root's own type
     * without a cast.
     */
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
