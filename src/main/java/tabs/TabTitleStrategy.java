/*
 * Sets each applications tab's title from a shared array of string resources, using the tab's
 * position.
 */
package tabs;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renvelia.android.ui.applications.ApplicationsFragment;

/** Titles the applications tabs from ApplicationsFragment.tabTitleResIds, by position. */
public final class TabTitleStrategy implements TabLayoutMediator.TabConfigurationStrategy {
    public static final TabTitleStrategy INSTANCE = new TabTitleStrategy();

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int position) {
        // The position indexes the array directly, so there must be no more tabs than titles.
        tab.setText(ApplicationsFragment.tabTitleResIds[position]);
    }
}
