package com.renvelia.android.presentation;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renvelia.android.R;
import com.renvelia.android.presentation.features.details.DetailsActivity;
import com.renvelia.android.presentation.features.renvelia.RenveliaActivity;
import com.renvelia.android.presentation.shared.applist.RenveliaListFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: summary, the User and System tabs, opening and swiping apps. */
public class MainScreenTest extends EarlierProgramTest {

    @Test
    public void summaryTabsAndApps() throws Exception {
        firstRunWithOneInfection();
        System.out.println(rows());
        RenveliaActivity main = start(RenveliaActivity.class, new Intent());
        runUntil(() -> text(main, R.id.tv_text_summary).length() > 0);
        System.out.println(com.renvelia.android.TestScreens.texts(main.getWindow().getDecorView()));
        RenveliaListFragment user = (RenveliaListFragment) main.getSupportFragmentManager().findFragmentByTag("USER_APP");
        RecyclerView list = user.getView().findViewById(R.id.rv_apps);
        runUntil(() -> row(list, "com.example.notes") != null);
        row(list, "com.example.notes").itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        System.out.println(details);
    }
}
