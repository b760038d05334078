/*
 * Groups the main activity's drawer, app bar, toolbar, bottom and side navigation and fragment
 * host as final references fixed by the constructor; as a ViewBinding it hands out the
 * DrawerLayout root through getRoot.
 */
package databinding;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

/**
 * Views of layout activity_main.
 */
public final class ActivityMainBinding implements ViewBinding {
    public final DrawerLayout rootView;
    public final AppBarLayout appBarLayout;
    public final BottomNavigationView bottomNavView;
    public final DrawerLayout drawerLayout;
    public final MaterialToolbar mtToolbar;
    public final FragmentContainerView navHostFragment;
    public final NavigationView navView;

    /**
     * Parameters follow the fields' alphabetical order after the root; rootView and drawerLayout
     * share the DrawerLayout type, so passing them swapped still compiles, and no argument is
     * null-checked.
     */
    public ActivityMainBinding(DrawerLayout rootView, AppBarLayout appBarLayout, BottomNavigationView bottomNavView,
            DrawerLayout drawerLayout, MaterialToolbar mtToolbar, FragmentContainerView navHostFragment,
            NavigationView navView) {
        this.rootView = rootView;
        this.appBarLayout = appBarLayout;
        this.bottomNavView = bottomNavView;
        this.drawerLayout = drawerLayout;
        this.mtToolbar = mtToolbar;
        this.navHostFragment = navHostFragment;
        this.navView = navView;
    }

    /**
     * Narrows the interface's View return type to DrawerLayout, so callers can open or close the
     * drawer without a cast.
     */
    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }
}
