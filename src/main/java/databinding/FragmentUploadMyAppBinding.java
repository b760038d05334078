/*
 * Holds the upload-my-app layout's read-reports and upload buttons, two images, a ScrollView, and
 * permission, subtitle and title texts as final references fixed by the constructor, with the
 * ConstraintLayout root read from rootView.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** Views of fragment_upload_my_app. */
public final class FragmentUploadMyAppBinding {
    public final ConstraintLayout rootView;
    public final Button btnUmaReadReports;
    public final Button btnUmaUploadApk;
    public final ImageView imageView2;
    public final ImageView imgAndroidLogo;
    public final ScrollView scrollView2;
    public final TextView txtUmaPermission;
    public final TextView txtUmaSubtitle;
    public final TextView txtUmaTitle;

    /**
     * Parameters follow the fields' alphabetical order after the root; the buttons, images and
     * texts each form same-typed runs whose members can be swapped without a compile error.
     */
    public FragmentUploadMyAppBinding(ConstraintLayout rootView, Button btnUmaReadReports, Button btnUmaUploadApk,
            ImageView imageView2, ImageView imgAndroidLogo, ScrollView scrollView2, TextView txtUmaPermission,
            TextView txtUmaSubtitle, TextView txtUmaTitle) {
        this.rootView = rootView;
        this.btnUmaReadReports = btnUmaReadReports;
        this.btnUmaUploadApk = btnUmaUploadApk;
        this.imageView2 = imageView2;
        this.imgAndroidLogo = imgAndroidLogo;
        this.scrollView2 = scrollView2;
        this.txtUmaPermission = txtUmaPermission;
        this.txtUmaSubtitle = txtUmaSubtitle;
        this.txtUmaTitle = txtUmaTitle;
    }
}
