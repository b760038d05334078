/*
 * Opens the settings list from the main screen's menu and taps its rows by their visible titles.
 * The first test checks the rate row's market intent, the analyst row switching between link and
 * unlink, and that tapping Sound turns that preference off while vibrate stays on. The second
 * starts the real RenveliaApp as on a fresh install and reaches the About screen and its two link
 * buttons. Both go through openSettings(), list() and click(), and click() looks for rows only
 * among the list's attached children.
 */
package com.renvelia.android.presentation;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renvelia.android.R;
import com.renvelia.android.RenveliaApp;
import com.renvelia.android.TestScreens;
import com.renvelia.android.presentation.features.renvelia.RenveliaActivity;
import com.renvelia.android.presentation.features.settings.AboutActivity;
import com.renvelia.android.presentation.features.settings.SettingsActivity;
import com.renvelia.android.presentation.features.settings.SettingsFragment;
import com.renvelia.android.presentation.features.settings.linkeranalyst.LinkerAnalystActivity;
import com.renvelia.sdk_android.Renvelia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the main screen's menu: about (on a fresh install), rate, the analyst link and the notification preferences. */
public class SettingsTest extends EarlierProgramTest {

    @Test
    public void settingsOpenTheirScreensLinkAndKeepThePreferences() throws Exception {
        firstRunWithOneInfection();
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        RecyclerView list = list(settings);

        click(list, "Rate the app");
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate row must target the market details URI for the app's own package.
        assertEquals("market://details?id=com.renvelia.android", rate.getDataString());

        click(list, "Link an analyst account");
        started(settings, LinkerAnalystActivity.class);
        // Linking is done directly through the SDK rather than by scanning, and the pause and
        // resume are what bring the row's title up to date.
        Renvelia.linkAnalystAccount(app, "ANALYST-1234");
        controller.pause().resume();
        // A tap on the linked row unlinks right away, with no step in between, as the isAnalyst
        // check that follows shows.
        click(list, "Analyst account linked: tap to unlink");
        assertFalse(Renvelia.isAnalyst(app));
        // the row turns back at once: the next tap opens the scanner again
        click(list, "Link an analyst account");
        started(settings, LinkerAnalystActivity.class);

        click(list, "Sound");
        // Sound is read with a default of true, so false proves the tap turned it off; vibrate is
        // read with a default of false, so true shows a stored on value that the Sound tap left
        // unchanged.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_sound), true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.pref_vibrate), false));
    }

    /** The real application's start, nothing set by hand: the current program never registered. */
    @Test
    @Config(application = RenveliaApp.class)
    public void aboutOpensOnAFreshInstall() throws Exception {
        SettingsActivity settings = openSettings().get();
        click(list(settings), "About");
        // AboutActivity is built from the very intent that settings fired, so any extras set on
        // that intent reach it.
        AboutActivity about = start(AboutActivity.class, started(settings, AboutActivity.class));
        assertEquals("Version 3.5.0", text(about, R.id.txtVersion));
        about.findViewById(R.id.btnTerms).performClick();
        // Each link button opens a VIEW of the URL kept in string resources, compared here against
        // the same resource.
        assertEquals(about.getString(R.string.about_terms_url), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnPrivacy).performClick();
        assertEquals(about.getString(R.string.about_privacy_url), shadowOf(about).getNextStartedActivity().getDataString());
    }

    /** Settings, opened from the main screen's menu. */
    private ActivityController<SettingsActivity> openSettings() {
        RenveliaActivity main = start(RenveliaActivity.class, new Intent());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // clickMenuItem records the started SettingsActivity intent, and building a controller on
        // that intent with setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(SettingsActivity.class, started(main, SettingsActivity.class)).setup();
    }

    private static RecyclerView list(SettingsActivity settings) {
        // The settings fragment sits in the content frame, and its list is the RecyclerView that
        // holds the rows.
        return ((SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
    }

    /** Taps the settings row with the given title, once the list shows it. */
    private void click(RecyclerView list, String title) throws InterruptedException {
        // Waits because the list fills only after the screen starts; only attached children are
        // searched, so a row scrolled out of view is never found.
        animateUntil(() -> titled(list, title) != null);
        titled(list, title).performClick();
    }

    private static View titled(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // contains compares whole text entries, so a title must match a shown text exactly,
            // and the first child that matches is the one returned.
            if (TestScreens.texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        // Returning null lets click() keep waiting until the row appears.
        return null;
    }
}
