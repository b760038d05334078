/*
 * Inflates one page of the app list, binds its four required child views by hand, and connects the
 * page to the ApplicationsViewModel held by the host activity, so every page shares one set of
 * lists. The "position" argument picks which pair of LiveData the page observes: an app list and
 * its loading flag. Both observers are tied to the view lifecycle, so they stop when the view is
 * destroyed. If any required child is missing from the layout, view creation throws an exception
 * naming the first id that was not found.
 */
package app.applications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import databinding.FragmentApplicationListBinding;
import observers.FragmentObserver;
import observers.ManageStorageResultCallback;

import com.renvelia.android.R;
import com.renvelia.android.ui.applications.ApplicationsViewModel;

public class ApplicationListFragment extends Fragment {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Set only in onCreateView, after all four child views are found, so it stays null until the
     * first view is created.
     */
    public FragmentApplicationListBinding binding;
    /**
     * Comes from a provider scoped to the activity, so sibling pages and the activity get the same
     * instance.
     */
    public ApplicationsViewModel viewModel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_application_list, viewGroup, false);
        // Holds the id being checked at each level, so when a lookup fails it names that view. For
        // example, if layoutLoadingApps is absent, it has already moved to that id and the message
        // names it.
        int missingId = R.id.applicationsRecView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.applicationsRecView);
        if (recyclerView != null) {
            missingId = R.id.layoutLoadingApps;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.layoutLoadingApps);
            if (linearLayout != null) {
                missingId = R.id.pbLoadingApps;
                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, R.id.pbLoadingApps);
                if (progressBar != null) {
                    missingId = R.id.txtLoadingApps;
                    TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.txtLoadingApps);
                    if (textView != null) {
                        // The layout's root must be a ConstraintLayout, or this cast throws.
                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                        this.binding = new FragmentApplicationListBinding(constraintLayout, recyclerView, linearLayout, progressBar, textView);
                        FragmentActivity activity = requireActivity();
                        this.viewModel = new ViewModelProvider(activity).get(ApplicationsViewModel.class);
                        Bundle arguments = getArguments();
                        // With no arguments the position falls back to 0, which selects the
                        // user-app list.
                        int position = arguments != null ? arguments.getInt("position") : 0;
                        LiveData apps;
                        LiveData loading;
                        // Position 0 shows user apps, any other position shows system apps
                        if (position == 0) {
                            apps = this.viewModel.userApps;
                            loading = this.viewModel.userAppsLoading;
                        } else {
                            apps = this.viewModel.systemApps;
                            loading = this.viewModel.systemAppsLoading;
                        }
                        // The view lifecycle owner is used, not the fragment itself, so a view
                        // that is re-created gets fresh observers and the old ones are removed
                        // along with the old view.
                        apps.observe(getViewLifecycleOwner(), new ManageStorageResultCallback(this, 6));
                        loading.observe(getViewLifecycleOwner(), new FragmentObserver(this, 7));
                        return constraintLayout;
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its readable resource name for the message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }
}
