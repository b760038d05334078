/*
 * Injects a HomeFragment. BaseHiltFragment casts its generated component to this type to do so.
 */
package app.home;

import com.renvelia.android.ui.home.HomeFragment;

public interface HomeFragmentInjector {
    void inject(HomeFragment homeFragment);
}
