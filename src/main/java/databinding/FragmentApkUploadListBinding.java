/*
 * Holds the upload-list layout's tab row, RecyclerView and a loading LinearLayout, progress bar
 * and text as final references fixed by the constructor. getRoot hands back the ConstraintLayout
 * root without the ViewBinding interface, so only code typed to this class can call it.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

/** Views of fragment_apk_upload_list. */
public final class FragmentApkUploadListBinding {
    public final ConstraintLayout rootView;
    public final LinearLayout layoutLoadingApps;
    public final ProgressBar pbLoadingApps;
    public final RecyclerView rvMyApkUploads;
    public final TabLayout tlMyApkUploads;
    public final TextView txtLoadingApps;

    /**
     * Parameters follow the fields' alphabetical order after the root, and none is null-checked.
     */
    public FragmentApkUploadListBinding(ConstraintLayout rootView, LinearLayout layoutLoadingApps,
            ProgressBar pbLoadingApps, RecyclerView rvMyApkUploads, TabLayout tlMyApkUploads, TextView txtLoadingApps) {
        this.rootView = rootView;
        this.layoutLoadingApps = layoutLoadingApps;
        this.pbLoadingApps = pbLoadingApps;
        this.rvMyApkUploads = rvMyApkUploads;
        this.tlMyApkUploads = tlMyApkUploads;
        this.txtLoadingApps = txtLoadingApps;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
