package app.applications;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ApplicationsPagerAdapter extends FragmentStateAdapter {
    public ApplicationsPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages. The count must match the pages the adapter creates.
        return 2;
    }
}
