/*
 * Holds the applications layout's search field, tab row and ViewPager2, plus a LinearLayout and a
 * ConstraintLayout, as final references set by the constructor, under a FrameLayout root read from
 * rootView.
 */
package databinding;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

/** Views of fragment_applications. */
public final class FragmentApplicationsBinding {
    public final FrameLayout rootView;
    public final EditText etAppListSearch;
    public final LinearLayout linearLayout;
    public final ConstraintLayout relativeLayout;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    /**
     * No two arguments share a type, so exchanging any two of them fails to compile; none is
     * null-checked.
     */
    public FragmentApplicationsBinding(FrameLayout rootView, EditText etAppListSearch, LinearLayout linearLayout,
            ConstraintLayout relativeLayout, TabLayout tabLayout, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.etAppListSearch = etAppListSearch;
        this.linearLayout = linearLayout;
        this.relativeLayout = relativeLayout;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }
}
