/*
 * Shows the installed applications as two tabbed lists with a search field, keeping the lists in
 * an activity-scoped ApplicationsViewModel. onCreateView binds the layout's views, clears the view
 * model's selection and message, and wires up the pager, the tabs and the search watcher. onResume
 * then calls loadApplications, which empties both lists, marks them as loading and starts two
 * background lookups with the same filter. searchQuery and searchLoaded record which filter was
 * last loaded, so later resumes with that filter start no new lookups.
 */
package com.renvelia.android.ui.applications;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.applications.ApplicationsPagerAdapter;
import app.applications.InstalledAppsCallback;
import app.applications.SearchTextWatcher;
import app.applications.SystemAppsCallback;

import background.BackgroundExecutor;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renvelia.android.R;

import app.scan.LookupTask;

import databinding.FragmentApplicationsBinding;

import tabs.TabTitleStrategy;

import androidx.viewbinding.ViewBindings;

public class ApplicationsFragment extends Fragment {

    public static final int[] tabTitleResIds = {R.string.appsinstalled_user_apps, R.string.appsinstalled_system_apps};

    public FragmentApplicationsBinding binding;
    public ApplicationsViewModel viewModel;

    /**
     * Filter of the last load. searchLoaded tells "never loaded" apart from "loaded with the empty
     * filter", since searchQuery is "" in both cases.
     */
    public String searchQuery = "";
    public boolean searchLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dismiss the notification with id 0
        NotificationManager nm = requireActivity().getSystemService(NotificationManager.class);
        nm.cancel(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = getLayoutInflater().inflate(R.layout.fragment_applications, container, false);

        // Bind the required views, reporting the first one that is missing
        int missingId;
        // Each missingId is set before its lookup, so a break leaves it holding the id of the view
        // that was not found. The throw after the block is reached only through a break, because a
        // full pass returns from inside the block. Example: if tabLayout is absent, the message
        // names R.id.tabLayout.
        bindViews: {
            missingId = R.id.etAppListSearch;
            EditText etAppListSearch = (EditText) ViewBindings.findChildViewById(root, R.id.etAppListSearch);
            if (etAppListSearch == null) {
                break bindViews;
            }
            missingId = R.id.linearLayout;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(root, R.id.linearLayout);
            if (linearLayout == null) {
                break bindViews;
            }
            missingId = R.id.relativeLayout;
            ConstraintLayout relativeLayout = (ConstraintLayout) ViewBindings.findChildViewById(root, R.id.relativeLayout);
            if (relativeLayout == null) {
                break bindViews;
            }
            missingId = R.id.tabLayout;
            TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(root, R.id.tabLayout);
            if (tabLayout == null) {
                break bindViews;
            }
            missingId = R.id.viewPager;
            ViewPager2 viewPager = (ViewPager2) ViewBindings.findChildViewById(root, R.id.viewPager);
            if (viewPager == null) {
                break bindViews;
            }

            FrameLayout rootLayout = (FrameLayout) root;
            binding = new FragmentApplicationsBinding(rootLayout, etAppListSearch, linearLayout, relativeLayout,
                    tabLayout, viewPager);
            // The view model is scoped to the activity, so the same instance, with its lists and
            // loading flags, outlives this fragment's view.
            viewModel = new ViewModelProvider(requireActivity()).get(ApplicationsViewModel.class);
            // Clears the selection and the message on every view creation, so values from an earlier
            // visit are not shown.
            viewModel.selectedApplication = null;

            viewModel.messageResId.setValue(null);

            // Setting up view pager and tab layout
            ApplicationsPagerAdapter pagerAdapter = new ApplicationsPagerAdapter(this);
            binding.viewPager.setAdapter(pagerAdapter);

            // Link the tabs with the pager
            TabLayoutMediator mediator = new TabLayoutMediator(binding.tabLayout, binding.viewPager,
                    TabTitleStrategy.INSTANCE);
            mediator.attach();
            // Moves the tab indicator to the pager's current page with zero offset, so a recreated
            // view starts with tab and page in step.
            binding.tabLayout.setScrollPosition(binding.viewPager.getCurrentItem(), 0.0F, true, true);

            // Search field
            binding.etAppListSearch.addTextChangedListener(new SearchTextWatcher(this));
            return rootLayout;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume. loadApplications skips the reload when the filter matches the
        // one already loaded.
        loadApplications(searchQuery);
    }

    public final void loadApplications(String filter) {
        // Loads when nothing has been loaded yet or when the filter has changed. Example: the
        // first resume with "" loads, a second resume with "" skips, and a filter of "ab" reloads
        // and stores "ab".
        if (!searchLoaded || !searchQuery.equals(filter)) {
            searchLoaded = true;

            // Reload both lists in the background
            viewModel.userApps.postValue(null);
            viewModel.userAppsLoading.postValue(true);
            BackgroundExecutor.execute(new LookupTask(viewModel.apkUploader, 2, filter,
                    new InstalledAppsCallback(viewModel)));

            viewModel.systemApps.postValue(null);
            viewModel.systemAppsLoading.postValue(true);
            BackgroundExecutor.execute(new LookupTask(viewModel.apkUploader, 1, filter,
                    new SystemAppsCallback(viewModel)));

            // Stored only after both lookups are submitted, so the next call compares against the
            // filter those lookups were started with.
            searchQuery = filter;
        }
    }
}
