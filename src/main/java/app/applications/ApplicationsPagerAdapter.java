/*
 * Supplies the ViewPager2 pages, each an ApplicationListFragment that learns its index through its
 * arguments.
 */
package app.applications;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ApplicationsPagerAdapter extends FragmentStateAdapter {
    public ApplicationsPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        // Two fixed pages, positions 0 and 1, matching the user/system split in
        // ApplicationListFragment.
        return 2;
    }

    @Override
    public Fragment createFragment(int position) {
        // The page reads its list (0 user apps, 1 system apps) from the "position" argument.
        Bundle arguments = new Bundle();
        arguments.putInt("position", position);
        ApplicationListFragment fragment = new ApplicationListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
