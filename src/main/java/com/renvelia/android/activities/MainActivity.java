package com.renvelia.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.os.BundleKt;
import androidx.customview.widget.Openable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkBuilder;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHostController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.ActionBarOnDestinationChangedListener;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.renvelia.android.R;
import com.renvelia.android.ui.home.HomeViewModel;
import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.works.ShowDetectionNotificationsWorker;

import navigationui.BottomNavDestinationListener;
import navigationui.BottomNavItemListener;
import navigationui.NavigationViewDestinationListener;
import navigationui.NavigationViewItemListener;

import collections.IndexChecks;

import splash.SplashScreenApi31;
import splash.SplashScreenLegacy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import base.BaseActivity;
import base.DestinationChangedListener;
import base.NotificationCallback;

import notifications.NotificationScheduler;

import databinding.ActivityMainBinding;

import util.Checks;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import app.maia.ApiConfig;

public class MainActivity extends BaseActivity {

    /**
     * On these destinations the toolbar shows the drawer icon instead of an Up arrow.
     */
    public static final List<Integer> topLevelDestinationIds = Arrays.asList(
            R.id.homeFragment, R.id.applicationsFragments, R.id.uploadFragment, R.id.settingsFragment, R.id.aboutFragment
    );

    public AppBarConfiguration appBarConfiguration;
    public NavController navController;
    public ActivityMainBinding binding;
    public HomeViewModel homeViewModel;

    /**
     * The splash is installed before super.onCreate. API 31 and later use SplashScreenApi31, and
     * older versions use SplashScreenLegacy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new SplashScreenApi31(this) : new SplashScreenLegacy(this)).install();
        super.onCreate(savedInstanceState);

        // inflate activity_main and bind its views; a missing view is reported by its resource name
        View viewRoot = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingViewId always holds the id of the view being checked, so the exception below
        // names the first missing one.
        int missingViewId = R.id.app_bar_layout;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(viewRoot, R.id.app_bar_layout);
        if (appBarLayout != null) {
            missingViewId = R.id.bottom_nav_view;
            BottomNavigationView bottomNavView =
                    (BottomNavigationView) ViewBindings.findChildViewById(viewRoot, R.id.bottom_nav_view);
            if (bottomNavView != null) {
                // The layout root is itself the drawer, so it is passed twice to the binding.
                DrawerLayout drawerLayout = (DrawerLayout) viewRoot;
                missingViewId = R.id.mt_toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(viewRoot, R.id.mt_toolbar);
                if (toolbar != null) {
                    FragmentContainerView navHostFragmentView =
                            (FragmentContainerView) ViewBindings.findChildViewById(viewRoot, R.id.nav_host_fragment);
                    if (navHostFragmentView != null) {
                        missingViewId = R.id.nav_view;
                        NavigationView navView = (NavigationView) ViewBindings.findChildViewById(viewRoot, R.id.nav_view);
                        if (navView != null) {
                            this.binding = new ActivityMainBinding(drawerLayout, appBarLayout, bottomNavView,
                                    drawerLayout, toolbar, navHostFragmentView, navView);
                            setContentView(drawerLayout);

                            homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);

                            // show the registration screen until the terms are accepted and the device is registered
                            if (!ApiConfig.getPreferences().contains("terms_accepted") || !ApiConfig.isDeviceRegistered()) {
                                // startActivity does not finish this activity, so the setup below
                                // still runs and this screen stays beneath the registration
                                // screen.
                                Intent noInternetConnectionIntent = new Intent(MainActivity.this, RegisterDeviceActivity.class);
                                startActivity(noInternetConnectionIntent);
                            } else {
                                ApiConfig.onRegisteredLaunch();
                                NotificationScheduler notificationScheduler = NotificationScheduler.instance;
                                // This throws if the application did not create the scheduler in
                                // its onCreate.
                                Objects.requireNonNull(notificationScheduler);
                                notificationScheduler.scheduleUpdates(
                                        notificationScheduler.preferences.getInt("notification_update_interval", 0));
                                // This field is static, so the worker reaches the current activity
                                // through it until it is replaced.
                                ShowDetectionNotificationsWorker.callback = new NotificationCallback(this);
                            }

                            MaterialToolbar mtToolbar = binding.mtToolbar;
                            getDelegate().setSupportActionBar(mtToolbar);

                            // The header views are read from the first child of the drawer's
                            // header layout.
                            View headerView = binding.navView.presenter.headerLayout.getChildAt(0);
                            TextView txtNavHeaderTitle = headerView.findViewById(R.id.txt_nav_header_title);
                            TextView txtNavHeaderSubtitle = headerView.findViewById(R.id.txt_nav_header_subtitle);
                            txtNavHeaderTitle.setText(Build.MANUFACTURER);
                            txtNavHeaderSubtitle.setText(getString(R.string.nav_header_subtitle_placeholder, Build.MODEL));

                            Integer action = null;
                            Intent intent = getIntent();

                            // Checking hasExtra keeps action null when the extra is absent, so a
                            // stored 0 is not confused with no request.
                            if (intent.hasExtra("nav_action")) {
                                action = intent.getIntExtra("nav_action", 0);
                            }

                            NavHostFragment navHostFragment =
                                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                            if (navHostFragment != null) {
                                NavHostController navHostController = navHostFragment.navHostController;
                                if (navHostController == null) {
                                    throw new IllegalStateException("NavController is not available before onCreate()");
                                }
                                this.navController = navHostController;

                                // Any destination in this set counts as top-level for the toolbar,
                                // and the drawer is given as the openable layout.
                                Set<Integer> topLevelDestinations = new HashSet(topLevelDestinationIds);
                                Set<Integer> drawerLayoutTopLevelDestinations = new HashSet<>();
                                drawerLayoutTopLevelDestinations.addAll(topLevelDestinations);

                                DrawerLayout openableLayout = binding.drawerLayout;

                                appBarConfiguration = new AppBarConfiguration(
                                        drawerLayoutTopLevelDestinations, openableLayout, null, null
                                );

                                navController.addOnDestinationChangedListener(
                                        new ActionBarOnDestinationChangedListener(this, appBarConfiguration));
                                navController.addOnDestinationChangedListener(new DestinationChangedListener(this));

                                // drawer menu selection and highlighting follow the nav controller
                                NavigationView navigationView = binding.navView;
                                navigationView.setNavigationItemSelectedListener(
                                        new NavigationViewItemListener(navController, navigationView));
                                // Weak references stop the controller's listeners from keeping the
                                // views alive.
                                WeakReference<NavigationView> navigationViewReference = new WeakReference<>(navigationView);
                                navController.addOnDestinationChangedListener(
                                        new NavigationViewDestinationListener(navigationViewReference, navController));

                                // bottom navigation selection and highlighting follow the nav controller
                                NavigationBarView navigationBarView = binding.bottomNavView;
                                navigationBarView.setOnItemSelectedListener(new BottomNavItemListener(navController, 0));
                                WeakReference<NavigationBarView> navigationBarViewReference =
                                        new WeakReference<>(navigationBarView);
                                navController.addOnDestinationChangedListener(
                                        new BottomNavDestinationListener(navigationBarViewReference, navController));

                                if (action != null) {
                                    // This pops back to homeFragment without removing it, so Back
                                    // from the target returns home. The four -1 values leave all
                                    // animations unset.
                                    NavOptions navOptions = new NavOptions(
                                            false, false, R.id.homeFragment,
                                            false, false,-1,-1,-1, -1
                                    );
                                    // savedInstanceState is passed as the destination's arguments,
                                    // and it is null on a fresh launch.
                                    navController.navigate(action, savedInstanceState, navOptions);
                                }
                            }
                            // Reaching this point means every required view was found, so the
                            // exception below is skipped.
                            return;
                        }
                    } else {
                        missingViewId = R.id.nav_host_fragment;
                    }
                }
            }
        }
        // The id is resolved to its resource name so the message says which view is missing.
        String resourceName = viewRoot.getResources().getResourceName(missingViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = this.navController;

        AppBarConfiguration configuration = appBarConfiguration;

        NavGraph graph;
        Openable openableLayout = configuration.openableLayout;

        NavDestination currentDestination = navController.getCurrentDestination();
        AppBarConfiguration configuration1 = appBarConfiguration;

        boolean b;
        // On a top-level destination with a drawer, Up opens the drawer instead of navigating.
        if (openableLayout != null && currentDestination != null
                && Checks.matchDestinations(currentDestination, configuration1.topLevelDestinations)) {
            openableLayout.open();
            return true;
        } else if (navController.getDestinationCountOnBackStack() == 1) {
            Activity activity = navController.activity;
            Bundle bundle = null;
            if (activity != null) {
                Intent intent = activity.getIntent();
                if (intent != null) {
                    bundle = intent.getExtras();
                }
            }
            if (bundle != null && bundle.getIntArray("android-support-nav:controller:deepLinkIds") != null) {
                // relaunch up the explicit deep link stack
                if (navController.deepLinkHandled) {
                    // This branch runs only when the controller has already handled the explicit
                    // deep link from this intent.
                    Activity activity2 = navController.activity;
                    Intent intent2 = activity2.getIntent();
                    Bundle bundle1 = intent2.getExtras();
                    int[] ints = bundle1.getIntArray("android-support-nav:controller:deepLinkIds");
                    ArrayList deepLinkIds = new ArrayList(ints.length);
                    int length = ints.length;
                    int index = 0;
                    while (true) {
                        if (index >= length) {
                            break;
                        } else {
                            deepLinkIds.add(Integer.valueOf(ints[index]));
                            ++index;
                        }
                    }
                    ArrayList<Bundle> argsList = bundle1.getParcelableArrayList("android-support-nav:controller:deepLinkArgs");
                    // The last id is the current destination. It is removed, together with its
                    // arguments, so the remaining ids form the parent stack.
                    Number destId = CollectionsKt.removeLast((List<? extends Number>) deepLinkIds);
                    Bundle args = (argsList != null) ? (Bundle) CollectionsKt.removeLast(argsList) : null;
                    // If no id remains, there is no parent to go up to and the default handling
                    // takes over.
                    if (!deepLinkIds.isEmpty()) {
                        NavDestination parent = navController.findDestination(navController.getGraph(), destId.intValue());
                        // When the removed id is a graph, the match is against that graph's start
                        // destination.
                        int graphId = (parent instanceof NavGraph) ?
                                NavGraph.findStartDestination((NavGraph) parent).id : destId.intValue();
                        NavDestination currentDestination1 = navController.getCurrentDestination();
                        b = (currentDestination1 != null && graphId == currentDestination1.id);
                        if (b) {
                            NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(navController);
                            Bundle deepLinkExtras = BundleKt.bundleOf(
                                    new Pair<>("android-support-nav:controller:deepLinkIntent",
                                            intent2));
                            Bundle deepLinkArgs = bundle1.getBundle("android-support-nav:controller:deepLinkExtras");
                            if (deepLinkArgs != null) {
                                deepLinkExtras.putAll(deepLinkArgs);
                            }
                            deepLinkBuilder.intent.putExtra("android-support-nav:controller:deepLinkExtras", deepLinkExtras);
                            int index2 = 0;
                            for (Iterator destinations = deepLinkIds.iterator(); destinations.hasNext(); ++index2) {
                                // Because the index starts at 0 and only increases, this guard
                                // fires only if the int overflows.
                                if (index2 < 0) {
                                    IndexChecks.throwIndexOverflow();
                                    throw null;
                                }
                                int destId1 = ((Number) destinations.next()).intValue();
                                // When present, argsList must hold an entry for every remaining
                                // id, in the same order.
                                Bundle arguments = argsList == null ? null : argsList.get(index2);
                                deepLinkBuilder.destinations.add(new NavDeepLinkBuilder.DeepLinkDestination(destId1,
                                        arguments));
                                if (deepLinkBuilder.graph != null) {
                                    deepLinkBuilder.verifyAllDestinations();
                                }
                            }
                            // The rebuilt stack is started and this activity is finished so that
                            // the stack replaces it.
                            deepLinkBuilder.createTaskStackBuilder().startActivities();
                            Activity activity3 = navController.activity;
                            if (activity3 != null) {
                                activity3.finish();
                            }
                            b = true;
                        } else {
                            b = false;
                        }
                    } else {
                        b = false;
                    }
                } else {
                    b = false;
                }
            } else {
                // relaunch up to the first ancestor that is not reached through start destinations
                NavDestination currentDestination1 = navController.getCurrentDestination();
                // This walks up while each destination is its parent's start destination. For
                // example, if the current destination is the start of graph A and A is the start
                // of the root, the root is reached and the default handling runs.
                int destinationId;
                do {
                    destinationId = currentDestination1.id;
                    graph = currentDestination1.parent;
                    b = false;
                    if (graph == null) {
                        return b || super.onSupportNavigateUp();
                    }
                    currentDestination1 = graph;
                } while (graph.startDestinationId == destinationId);
                // If the activity was opened from a URI, the intent and its matched arguments are
                // carried into the relaunched stack.
                Bundle bundle2 = new Bundle();
                Activity activity5 = navController.activity;
                if (activity5 != null) {
                    Intent intent3 = activity5.getIntent();
                    if ((intent3 != null ? intent3.getData() : null) != null) {
                        Activity activity6 = navController.activity;
                        bundle2.putParcelable("android-support-nav:controller:deepLinkIntent", activity6.getIntent());
                        graph = navController.graph;
                        Activity activity7 = navController.activity;
                        Intent intent4 = activity7.getIntent();
                        NavDestination.DeepLinkMatch invoke = graph.matchDeepLink(new NavDeepLinkRequest(intent4));
                        if (invoke != null) {
                            bundle2.putAll(invoke.destination.addInDefaultArgs(invoke.matchingArgs));
                        }
                    }
                }
                NavDeepLinkBuilder deepLinkBuilder = new NavDeepLinkBuilder(navController);
                // The stack holds only the ancestor graph that was found, so launching it opens
                // that graph's start destination.
                int id = currentDestination1.id;
                deepLinkBuilder.destinations.clear();
                deepLinkBuilder.destinations.add(new NavDeepLinkBuilder.DeepLinkDestination(id, null));
                if (deepLinkBuilder.graph != null) {
                    deepLinkBuilder.verifyAllDestinations();
                }
                deepLinkBuilder.intent.putExtra("android-support-nav:controller:deepLinkExtras", bundle2);
                deepLinkBuilder.createTaskStackBuilder().startActivities();
                Activity activity8 = navController.activity;
                if (activity8 != null) {
                    activity8.finish();
                }
                b = true;
            }
        } else {
            // In the ordinary case, Up pops the back stack.
            b = navController.popBackStack();
        }
        // If nothing above handled the event, the default handling is used.
        return b || super.onSupportNavigateUp();
    }
}
