/*
 * Called by the navigation controller after each destination change, it shows or hides the main
 * activity's bottom navigation bar depending on whether the new destination's id is in the
 * activity's top-level id set.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.renvelia.android.activities.MainActivity;

/**
 * Shows the bottom navigation on the top-level destinations only.
 */
public final class DestinationChangedListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    public DestinationChangedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination,
            @Nullable Bundle arguments) {
        boolean topLevel = MainActivity.topLevelDestinationIds.contains(destination.getId());
        // GONE rather than INVISIBLE, so nested screens also reclaim the space the bar took.
        activity.binding.bottomNavView.setVisibility(topLevel ? View.VISIBLE : View.GONE);
    }
}
