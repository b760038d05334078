/*
 * Holds the about layout's views as final references set once through the constructor, with the
 * ScrollView root beside its children; there is no getRoot, so callers read rootView directly.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

/** Views of fragment_about. */
public final class AboutBinding {
    public final ScrollView rootView;
    public final Button btnPrivacy;
    public final Button btnTerms;
    public final ImageView imgLogo;
    public final TextView txtAboutRenveliaDescription;
    public final TextView txtDeviceId;
    public final TextView txtSettingsHeader;
    public final TextView txtVersion;

    /**
     * Parameters follow the fields' alphabetical order after the root; the last four are
     * TextViews, so swapping two of them compiles and puts text in the wrong place.
     */
    public AboutBinding(ScrollView rootView, Button btnPrivacy, Button btnTerms, ImageView imgLogo,
            TextView txtAboutRenveliaDescription, TextView txtDeviceId, TextView txtSettingsHeader,
            TextView txtVersion) {
        this.rootView = rootView;
        this.btnPrivacy = btnPrivacy;
        this.btnTerms = btnTerms;
        this.imgLogo = imgLogo;
        this.txtAboutRenveliaDescription = txtAboutRenveliaDescription;
        this.txtDeviceId = txtDeviceId;
        this.txtSettingsHeader = txtSettingsHeader;
        this.txtVersion = txtVersion;
    }
}
