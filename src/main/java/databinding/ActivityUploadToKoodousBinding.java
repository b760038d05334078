/*
 * Holds the upload layout's views as final references fixed by the constructor: an upload button
 * and progress bar, a SHA-256 text, and one TextView each for detected, not detected, not uploaded
 * and processing, beside a title and subtitle. It has no getRoot, so the ConstraintLayout root is
 * read from rootView.
 */
package databinding;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** Views of activity_upload_to_renvelia. */
public final class ActivityUploadToKoodousBinding {
    public final ConstraintLayout rootView;
    public final Button btnUploadApk;
    /**
     * A second ConstraintLayout beside rootView; the two share a type, so the constructor cannot
     * tell them apart if they are passed in the wrong order.
     */
    public final ConstraintLayout clUploadToRenvelia;
    public final ImageView imageIcon;
    public final ImageView imgAndroidLogo2;
    public final ImageView imgAppFrame4;
    public final ProgressBar pbUploading;
    public final ScrollView scrollView2;
    public final TextView txtSha256;
    public final TextView txtUploadingDetected;
    public final TextView txtUploadingNotDetected;
    public final TextView txtUploadingNotUploaded;
    public final TextView txtUploadingProcessing;
    public final TextView txtUploadingSubtitle;
    public final TextView txtUploadingTitle;

    /**
     * Fifteen arguments in the fields' alphabetical order; the three ImageViews and the last seven
     * TextViews form same-typed runs, so any swap within them compiles unnoticed.
     */
    public ActivityUploadToKoodousBinding(ConstraintLayout rootView, Button btnUploadApk,
            ConstraintLayout clUploadToRenvelia, ImageView imageIcon, ImageView imgAndroidLogo2,
            ImageView imgAppFrame4, ProgressBar pbUploading, ScrollView scrollView2, TextView txtSha256,
            TextView txtUploadingDetected, TextView txtUploadingNotDetected, TextView txtUploadingNotUploaded,
            TextView txtUploadingProcessing, TextView txtUploadingSubtitle, TextView txtUploadingTitle) {
        this.rootView = rootView;
        this.btnUploadApk = btnUploadApk;
        this.clUploadToRenvelia = clUploadToRenvelia;
        this.imageIcon = imageIcon;
        this.imgAndroidLogo2 = imgAndroidLogo2;
        this.imgAppFrame4 = imgAppFrame4;
        this.pbUploading = pbUploading;
        this.scrollView2 = scrollView2;
        this.txtSha256 = txtSha256;
        this.txtUploadingDetected = txtUploadingDetected;
        this.txtUploadingNotDetected = txtUploadingNotDetected;
        this.txtUploadingNotUploaded = txtUploadingNotUploaded;
        this.txtUploadingProcessing = txtUploadingProcessing;
        this.txtUploadingSubtitle = txtUploadingSubtitle;
        this.txtUploadingTitle = txtUploadingTitle;
    }
}
