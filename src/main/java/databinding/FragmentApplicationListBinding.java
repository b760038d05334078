/*
 * Holds the application-list layout's RecyclerView and a loading LinearLayout, progress bar and
 * text as final references set once by the constructor, with the ConstraintLayout root in rootView
 * and no getRoot.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/** Views of fragment_application_list. */
public final class FragmentApplicationListBinding {
    public final ConstraintLayout rootView;
    public final RecyclerView applicationsRecView;
    public final LinearLayout layoutLoadingApps;
    public final ProgressBar pbLoadingApps;
    public final TextView txtLoadingApps;

    /**
     * No two arguments share a type, so exchanging any two fails to compile; none is null-checked.
     */
    public FragmentApplicationListBinding(ConstraintLayout rootView, RecyclerView applicationsRecView,
            LinearLayout layoutLoadingApps, ProgressBar pbLoadingApps, TextView txtLoadingApps) {
        this.rootView = rootView;
        this.applicationsRecView = applicationsRecView;
        this.layoutLoadingApps = layoutLoadingApps;
        this.pbLoadingApps = pbLoadingApps;
        this.txtLoadingApps = txtLoadingApps;
    }
}
