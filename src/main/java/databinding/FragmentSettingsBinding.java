/*
 * Holds the settings layout's theme and update-interval spinners, the Wi-Fi and charging upload
 * switches and eight TextViews as final references fixed by the constructor, under a ScrollView
 * root. getRoot returns that root, but the class does not implement ViewBinding.
 */
package databinding;

import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/** Views of fragment_settings. */
public final class FragmentSettingsBinding {
    public final ScrollView rootView;
    public final Spinner spSettingsTheme;
    public final Spinner spSettingsUpdateInterval;
    public final SwitchMaterial swSettingsUploadOnlyCharging;
    public final SwitchMaterial swSettingsUploadOnlyWifi;
    public final TextView txtSettingsHeader;
    public final TextView txtSettingsTheme;
    public final TextView txtSettingsUpdateInterval;
    public final TextView txtSettingsUpdateIntervalDenied;
    public final TextView txtSettingsUpdateIntervalDescription;
    public final TextView txtSettingsUploadConstraints;
    public final TextView txtSettingsUploadConstraintsDescription;
    public final TextView txtSettingsUploadConstraintsOnlyWhen;

    /**
     * Arguments follow the fields' alphabetical order after the root; the two Spinners, the two
     * switches and the eight TextViews form same-typed runs, so a swap within a run compiles
     * unnoticed.
     */
    public FragmentSettingsBinding(ScrollView rootView, Spinner spSettingsTheme, Spinner spSettingsUpdateInterval,
            SwitchMaterial swSettingsUploadOnlyCharging, SwitchMaterial swSettingsUploadOnlyWifi,
            TextView txtSettingsHeader, TextView txtSettingsTheme, TextView txtSettingsUpdateInterval,
            TextView txtSettingsUpdateIntervalDenied, TextView txtSettingsUpdateIntervalDescription,
            TextView txtSettingsUploadConstraints, TextView txtSettingsUploadConstraintsDescription,
            TextView txtSettingsUploadConstraintsOnlyWhen) {
        this.rootView = rootView;
        this.spSettingsTheme = spSettingsTheme;
        this.spSettingsUpdateInterval = spSettingsUpdateInterval;
        this.swSettingsUploadOnlyCharging = swSettingsUploadOnlyCharging;
        this.swSettingsUploadOnlyWifi = swSettingsUploadOnlyWifi;
        this.txtSettingsHeader = txtSettingsHeader;
        this.txtSettingsTheme = txtSettingsTheme;
        this.txtSettingsUpdateInterval = txtSettingsUpdateInterval;
        this.txtSettingsUpdateIntervalDenied = txtSettingsUpdateIntervalDenied;
        this.txtSettingsUpdateIntervalDescription = txtSettingsUpdateIntervalDescription;
        this.txtSettingsUploadConstraints = txtSettingsUploadConstraints;
        this.txtSettingsUploadConstraintsDescription = txtSettingsUploadConstraintsDescription;
        this.txtSettingsUploadConstraintsOnlyWhen = txtSettingsUploadConstraintsOnlyWhen;
    }

    /**
     * Returns the ScrollView type itself; without the ViewBinding interface, code typed to that
     * interface cannot call it.
     */
    public ScrollView getRoot() {
        return rootView;
    }
}
