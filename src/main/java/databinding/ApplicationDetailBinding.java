/*
 * Holds the app detail layout's views as final references fixed by the constructor: five buttons,
 * icon and frame images, two inner ConstraintLayouts, and TextViews named in pairs such as txtSize
 * and txtSizeValue for directory, package name, SHA-256 and size. The ScrollView root is read from
 * rootView, as there is no getRoot.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** Views of fragment_application_detail. */
public final class ApplicationDetailBinding {
    public final ScrollView rootView;
    /**
     * The buttons are not alphabetical: btnCopyHash and btnShare come after btnUninstall, in both
     * the fields and the parameters.
     */
    public final Button btnFalsePositive;
    public final Button btnSeeMore;
    public final Button btnUninstall;
    public final Button btnCopyHash;
    public final Button btnShare;
    public final ImageView imgIcon;
    public final ImageView imgAppFrame;
    /**
     * linearLayout4 and linearLayout5 both hold ConstraintLayout views and sit next to each other,
     * so their arguments can be swapped without a compile error.
     */
    public final ConstraintLayout linearLayout4;
    public final ConstraintLayout linearLayout5;
    public final TextView txtAppType;
    public final TextView txtDetected;
    public final TextView txtDirectory;
    public final TextView txtDirectoryValue;
    public final TextView txtFalsePositiveSent;
    public final TextView txtName;
    public final TextView txtPackageName;
    public final TextView txtPackageNameValue;
    public final TextView txtSha256;
    public final TextView txtSha256Value;
    public final TextView txtSize;
    public final TextView txtSizeValue;

    /**
     * Twenty-two positional arguments, the last twelve all TextViews; nothing checks null or
     * order, so a caller must pass them exactly in field order.
     */
    public ApplicationDetailBinding(ScrollView rootView, Button btnFalsePositive, Button btnSeeMore,
            Button btnUninstall, Button btnCopyHash, Button btnShare, ImageView imgIcon, ImageView imgAppFrame,
            ConstraintLayout linearLayout4, ConstraintLayout linearLayout5, TextView txtAppType,
            TextView txtDetected, TextView txtDirectory, TextView txtDirectoryValue, TextView txtFalsePositiveSent,
            TextView txtName, TextView txtPackageName, TextView txtPackageNameValue, TextView txtSha256,
            TextView txtSha256Value, TextView txtSize, TextView txtSizeValue) {
        this.rootView = rootView;
        this.btnFalsePositive = btnFalsePositive;
        this.btnSeeMore = btnSeeMore;
        this.btnUninstall = btnUninstall;
        this.btnCopyHash = btnCopyHash;
        this.btnShare = btnShare;
        this.imgIcon = imgIcon;
        this.imgAppFrame = imgAppFrame;
        this.linearLayout4 = linearLayout4;
        this.linearLayout5 = linearLayout5;
        this.txtAppType = txtAppType;
        this.txtDetected = txtDetected;
        this.txtDirectory = txtDirectory;
        this.txtDirectoryValue = txtDirectoryValue;
        this.txtFalsePositiveSent = txtFalsePositiveSent;
        this.txtName = txtName;
        this.txtPackageName = txtPackageName;
        this.txtPackageNameValue = txtPackageNameValue;
        this.txtSha256 = txtSha256;
        this.txtSha256Value = txtSha256Value;
        this.txtSize = txtSize;
        this.txtSizeValue = txtSizeValue;
    }
}
