/*
 * Hosts the main screen: it inflates and binds the drawer layout by hand, sends the user to
 * registration until the terms are accepted and a configuration is stored, or else starts
 * notification updates, then ties the toolbar, drawer and bottom navigation to one NavController.
 * The binding must be complete before navigation setup, because the toolbar and both menus are
 * read from it. An optional int extra "nav_action" names a destination opened on a fresh launch.
 * onSupportNavigateUp relies on the navController and appBarConfiguration fields that onCreate
 * fills in.
 */
package com.renvelia.android.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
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

import androidx.core.splashscreen.SplashScreen;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import base.BaseActivity;
import base.DestinationChangedListener;
import notifications.NotificationCallback;

import notifications.NotificationScheduler;

import databinding.ActivityMainBinding;

import app.maia.ApiConfig;

public class MainActivity extends BaseActivity {

    /**
     * On these five destinations the toolbar shows the drawer icon instead of an Up arrow;
     * Arrays.asList makes a fixed-size list.
     */
    public static final List<Integer> topLevelDestinationIds = Arrays.asList(
            R.id.homeFragment, R.id.applicationsFragments, R.id.uploadFragment, R.id.settingsFragment, R.id.aboutFragment
    );

    /**
     * Built in onCreate from the top-level destinations and the drawer; onSupportNavigateUp passes
     * it to NavigationUI.
     */
    public AppBarConfiguration appBarConfiguration;
    /**
     * Assigned only when the nav host fragment is found in onCreate.
     */
    public NavController navController;
    public ActivityMainBinding binding;
    public HomeViewModel homeViewModel;

    /**
     * The splash is installed before super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // inflate activity_main and bind its views; a missing view is reported by its resource name
        View viewRoot = getLayoutInflater().inflate(R.layout.activity_main, null, false);
        // missingViewId is set before each lookup to the view being sought, so when a lookup
        // returns null the exception after the nested checks names that view; for example, a
        // layout without bottom_nav_view ends with missingViewId still equal to
        // R.id.bottom_nav_view.
        int missingViewId = R.id.app_bar_layout;
        AppBarLayout appBarLayout = (AppBarLayout) ViewBindings.findChildViewById(viewRoot, R.id.app_bar_layout);
        if (appBarLayout != null) {
            missingViewId = R.id.bottom_nav_view;
            BottomNavigationView bottomNavView =
                    (BottomNavigationView) ViewBindings.findChildViewById(viewRoot, R.id.bottom_nav_view);
            if (bottomNavView != null) {
                // The layout's root is itself the DrawerLayout, so it is cast rather than looked
                // up, and the cast fails if the root has another type.
                DrawerLayout drawerLayout = (DrawerLayout) viewRoot;
                missingViewId = R.id.mt_toolbar;
                MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(viewRoot, R.id.mt_toolbar);
                if (toolbar != null) {
                    // Unlike the other lookups, nav_host_fragment is recorded as missing only in
                    // the else branch below.
                    FragmentContainerView navHostFragmentView =
                            (FragmentContainerView) ViewBindings.findChildViewById(viewRoot, R.id.nav_host_fragment);
                    if (navHostFragmentView != null) {
                        missingViewId = R.id.nav_view;
                        NavigationView navView = (NavigationView) ViewBindings.findChildViewById(viewRoot, R.id.nav_view);
                        if (navView != null) {
                            // The drawer layout is passed twice, once as the binding's root and
                            // once as its drawerLayout field.
                            this.binding = new ActivityMainBinding(drawerLayout, appBarLayout, bottomNavView,
                                    drawerLayout, toolbar, navHostFragmentView, navView);
                            setContentView(drawerLayout);

                            // The provider is scoped to this activity, so a recreated activity
                            // receives the same HomeViewModel instance.
                            homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);

                            // show the registration screen until the terms are accepted and the device is registered
                            if (!ApiConfig.prefs().contains("terms_accepted") || !ApiConfig.hasStoredConfig()) {
                                Intent registerIntent = new Intent(MainActivity.this, RegisterDeviceActivity.class);
                                startActivity(registerIntent);
                            } else {
                                // On the registered path the stored configuration is loaded before
                                // updates are scheduled; an interval never saved is read as 0.
                                ApiConfig.loadDeviceConfig();
                                NotificationScheduler notificationScheduler = NotificationScheduler.instance;
                                // The scheduler is created in RenveliaApp.onCreate, so it is
                                // expected to exist here; requireNonNull throws otherwise.
                                Objects.requireNonNull(notificationScheduler);
                                notificationScheduler.scheduleUpdates(
                                        notificationScheduler.preferences.getInt("notification_update_interval", 0));
                                // The worker's static listener gets a callback built on this
                                // activity, and only on the registered path.
                                ShowDetectionNotificationsWorker.listener = new NotificationCallback(this);
                            }

                            MaterialToolbar mtToolbar = binding.mtToolbar;
                            getDelegate().setSupportActionBar(mtToolbar);

                            // The drawer header is child 0; the title shows the manufacturer and
                            // the subtitle formats the model into a string resource.
                            View headerView = binding.navView.getHeaderView(0);
                            TextView txtNavHeaderTitle = headerView.findViewById(R.id.txt_nav_header_title);
                            TextView txtNavHeaderSubtitle = headerView.findViewById(R.id.txt_nav_header_subtitle);
                            txtNavHeaderTitle.setText(Build.MANUFACTURER);
                            txtNavHeaderSubtitle.setText(getString(R.string.nav_header_subtitle_placeholder, Build.MODEL));

                            // A boxed Integer lets null mean that no extra was sent; the default 0
                            // is never used because hasExtra is checked first.
                            Integer action = null;
                            Intent intent = getIntent();

                            if (intent.hasExtra("nav_action")) {
                                action = intent.getIntExtra("nav_action", 0);
                            }

                            // setContentView has already inflated the FragmentContainerView, so
                            // the nav host fragment can be fetched by its container ID.
                            NavHostFragment navHostFragment =
                                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                            if (navHostFragment != null) {
                                NavController navHostController = navHostFragment.getNavController();
                                if (navHostController == null) {
                                    throw new IllegalStateException("NavController is not available before onCreate()");
                                }
                                this.navController = navHostController;

                                // Both sets hold the same five IDs; the second copy is the one
                                // handed to the builder.
                                Set<Integer> topLevelDestinations = new HashSet(topLevelDestinationIds);
                                Set<Integer> drawerLayoutTopLevelDestinations = new HashSet<>();
                                drawerLayoutTopLevelDestinations.addAll(topLevelDestinations);

                                DrawerLayout openableLayout = binding.drawerLayout;

                                // With the drawer as openable layout, the toolbar icon on a
                                // top-level destination opens the drawer, and navigateUp opens it
                                // there.
                                appBarConfiguration = new AppBarConfiguration.Builder(
                                        drawerLayoutTopLevelDestinations).setOpenableLayout(openableLayout).build(
                                );

                                NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
                                navController.addOnDestinationChangedListener(new DestinationChangedListener(this));

                                // drawer menu selection and highlighting follow the nav controller
                                NavigationView navigationView = binding.navView;
                                NavigationUI.setupWithNavController(navigationView, navController);

                                // bottom navigation selection and highlighting follow the nav controller
                                NavigationBarView navigationBarView = binding.bottomNavView;
                                // Selecting a bottom item navigates, and the selected item follows
                                // the current destination.
                                NavigationUI.setupWithNavController(navigationBarView, navController);

                                // A recreated activity keeps its restored back stack, so the
                                // action runs on a fresh launch only.
                                if (action != null && savedInstanceState == null) {
                                    // This pops back to homeFragment without removing it, so Back
                                    // from the target returns home.
                                    NavOptions navOptions = new NavOptions.Builder()
                                            .setPopUpTo(R.id.homeFragment, false).build();
                                    // The destination gets no arguments.
                                    navController.navigate(action, null, navOptions);
                                }
                            }
                            // Returning here skips the exception below, which is reached only when
                            // a required view was not found.
                            return;
                        }
                    } else {
                        missingViewId = R.id.nav_host_fragment;
                    }
                }
            }
        }
        // getResourceName gives the package:type/entry form, such as one ending in id/nav_view.
        String resourceName = viewRoot.getResources().getResourceName(missingViewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp returns false when there is nothing to go up to or no drawer to open; then
        // the default handling of super runs.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }
}
