/*
 * Checks the applications list over three installed apps, two user apps and one system app: the
 * User tab shows only the user apps, the System tab only the system app, and the search box
 * filters the User tab. A second test opens the list through a notice's nav_action extra and
 * checks that recreating the activity does not replay that navigation. shownRows() adds up the
 * items of every visible list with the applicationsRecView id, found by a recursive walk of the
 * view tree.
 */
package com.renvelia.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvelia.android.R;
import com.renvelia.android.TestScreens;
import com.renvelia.android.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The applications list: User and System tabs, and the search box. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationsScreenTest {

    @Before
    public void setUp() throws Exception {
        ScreensFixture.start();
        ScreensFixture.registered("device", "key");
        ScreensFixture.install("com.example.alpha", "Alpha Notes", false, "alpha apk");
        ScreensFixture.install("com.example.beta", "Beta Chat", false, "beta apk");
        // The true flag makes Gamma a system app, so it belongs only on the System tab.
        ScreensFixture.install("com.example.gamma", "Gamma Service", true, "gamma apk");
    }

    @After
    public void tearDown() {
        ScreensFixture.reset();
    }

    @Test
    public void tabsListTheAppsAndTheSearchFilters() throws Exception {
        Activity activity = ScreensFixture.open(R.id.applicationsFragments);
        View root = activity.getWindow().getDecorView();
        ScreensFixture.until(() -> TestScreens.texts(root).contains("Alpha Notes"));
        List<String> user = TestScreens.texts(root);
        assertTrue(user.containsAll(List.of("User", "System", "Alpha Notes", "com.example.alpha", "Beta Chat")));
        // Gamma must be missing from the User tab, which shows that the tabs split apps by the
        // system flag.
        assertFalse(user.contains("Gamma Service"));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ScreensFixture.until(() -> TestScreens.texts(root).contains("Gamma Service"));
        assertFalse(TestScreens.texts(root).contains("Alpha Notes"));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        ((EditText) activity.findViewById(R.id.etAppListSearch)).setText("alp");
        // The wait covers both sides, Beta gone and Alpha still shown; alp matching Alpha Notes
        // shows that the filter ignores letter case.
        ScreensFixture.until(() -> !TestScreens.texts(root).contains("Beta Chat") && TestScreens.texts(root).contains("Alpha Notes"));

        ((EditText) activity.findViewById(R.id.etAppListSearch)).setText("nothing like it");
        ScreensFixture.until(() -> !TestScreens.texts(root).contains("Alpha Notes"));
        // With no match the visible list has zero items, counted from its adapter rather than from
        // drawn rows.
        assertEquals(0, shownRows(root));
    }

    @Test
    public void aNoticeOpensTheListOnceThoughTheScreenIsRecreated() {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("nav_action", R.id.action_home_to_applications);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, notice).setup();
        // Added to started so that reset() destroys this screen after the test.
        ScreensFixture.started.add(controller);
        assertEquals(R.id.applicationsFragments, controller.get().navController.getCurrentDestination().getId());
        // Moving to another destination first lets the check below tell a replayed notice apart
        // from a kept position.
        controller.get().navController.navigate(R.id.uploadFragment);

        controller.recreate();
        ScreensFixture.idle();

        // The recreated activity still carries the same intent, so staying on uploadFragment shows
        // the notice's navigation ran only once.
        assertEquals(R.id.uploadFragment, controller.get().navController.getCurrentDestination().getId());
    }

    /** Rows the visible app list shows. */
    static int shownRows(View root) {
        List<RecyclerView> lists = new ArrayList<>();
        find(root, lists);
        int rows = 0;
        for (RecyclerView list : lists) {
            // Lists that are not shown, such as the other tab's, are left out, and a list with no
            // adapter yet adds nothing.
            if (list.isShown() && list.getAdapter() != null) {
                // Counting adapter items includes rows that are off screen or not laid out yet.
                rows += list.getAdapter().getItemCount();
            }
        }
        return rows;
    }

    private static void find(View view, List<RecyclerView> lists) {
        // The walk stops at a matching RecyclerView, so a list nested inside it is never found.
        if (view instanceof RecyclerView && view.getId() == R.id.applicationsRecView) {
            lists.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }
}
