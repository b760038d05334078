/*
 * Exercises the main screen with one infected app set up beforehand: the summary card, the User
 * and System tabs, swipe-to-uninstall, tapping a row, and how ApksAdapter handles a late logo. The
 * tab fragments are found by their tags, and the test waits until a row exists before acting on
 * it. A left swipe on a user app must start an uninstall for result, while the same swipe on a
 * system app only shows a message and starts nothing.
 */
package com.renvelia.android.presentation;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvelia.android.R;
import com.renvelia.android.TestScreens;
import com.renvelia.android.domain.ApkToAdapter;
import com.renvelia.android.presentation.features.details.DetailsActivity;
import com.renvelia.android.presentation.features.renvelia.RenveliaActivity;
import com.renvelia.android.presentation.shared.applist.ApksAdapter;
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment;
import com.renvelia.sdk_android.domain.models.TypeApp;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the summary, the User and System tabs, opening and swiping apps. */
public class MainScreenTest extends EarlierProgramTest {

    @Test
    public void showsTheInfectionAndHandlesTheApps() throws Exception {
        firstRunWithOneInfection();
        RenveliaActivity main = start(RenveliaActivity.class, new Intent());
        // Waits until the summary text is filled in, because the counts appear only after the
        // screen has started.
        runUntil(() -> text(main, R.id.tv_text_summary).length() > 0);

        assertEquals("Malware detected", text(main, R.id.tv_cleaned_title));
        // The single infection prepared by firstRunWithOneInfection shows as the count 1, with the
        // action button visible.
        assertEquals("1", text(main, R.id.tv_num_summary));
        assertEquals("infected applications", text(main, R.id.tv_text_summary));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_action_summary).getVisibility());
        TabLayout tabs = main.findViewById(R.id.tb_sections);
        assertEquals("User", tabs.getTabAt(0).getText().toString());
        assertEquals("System", tabs.getTabAt(1).getText().toString());

        RenveliaListFragment user = fragment(main, "USER_APP");
        RecyclerView users = user.getView().findViewById(R.id.rv_apps);
        runUntil(() -> row(users, "com.example.notes") != null);
        RecyclerView.ViewHolder notes = row(users, "com.example.notes");
        // onSwiped is called directly rather than through a touch gesture, and it is the LEFT
        // direction that asks for the uninstall.
        user.onSwiped(notes, ItemTouchHelper.LEFT, notes.getAdapterPosition());
        // The uninstall must be started for a result and must name the package in a package: URI.
        Intent uninstall = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());

        tabs.getTabAt(1).select();
        RenveliaListFragment system = fragment(main, "SYSTEM_APP");
        RecyclerView systems = system.getView().findViewById(R.id.rv_apps);
        animateUntil(() -> row(systems, "com.example.clock") != null);
        RecyclerView.ViewHolder clock = row(systems, "com.example.clock");
        system.onSwiped(clock, ItemTouchHelper.LEFT, clock.getAdapterPosition());
        // For a system app the swipe only shows this message, and the null check below confirms
        // that no activity was started for result.
        animateUntil(() -> TestScreens.texts(main.getWindow().getDecorView()).contains("A system application can not be uninstalled"));
        assertTrue(shadowOf(main).getNextStartedActivityForResult() == null);

        tabs.getTabAt(0).select();
        animateUntil(() -> row(users, "com.example.notes") != null);
        row(users, "com.example.notes").itemView.performClick();
        // Tapping a user row opens DetailsActivity, with the package name carried in the extra
        // named extra.
        assertEquals("com.example.notes", started(main, DetailsActivity.class).getStringExtra("extra"));

        // a row rebound before its logo has loaded keeps showing the app bound last
        ApkToAdapter pending = new ApkToAdapter(null, "Clock", "com.example.clock", TypeApp.SYSTEM_APP, true, false, R.drawable.ic_green_check, R.color.stored_apk, true);
        ApkToAdapter loaded = new ApkToAdapter(new ColorDrawable(), "Notes", "com.example.notes", TypeApp.USER_APP, true, false, R.drawable.ic_green_check, R.color.stored_apk, true);
        // The adapter is built on its own over two items, one with no logo yet and one with a
        // drawable; binding position 0 and then position 1 to one holder copies what happens to a
        // recycled row.
        ApksAdapter adapter = new ApksAdapter(List.of(pending, loaded), null, 0);
        ApksAdapter.ViewHolder holder = adapter.createViewHolder(users, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // Waits until the first item's logo has been loaded, then sleeps and runs the main looper
        // so that any late update for that item has been applied before the check.
        runUntil(() -> pending.getLogo() != null);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame requires the view to still hold the second item's drawable, so the first
        // item's late logo must not have reached the rebound holder.
        assertSame(loaded.getLogo(), ((ImageView) holder.itemView.findViewById(R.id.iv_logoapk_row)).getDrawable());
    }

    /**
     * With no fragment under the tag this returns null, since the cast passes null, and the
     * caller's getView call fails instead.
     */
    private static RenveliaListFragment fragment(RenveliaActivity main, String tag) {
        return (RenveliaListFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
