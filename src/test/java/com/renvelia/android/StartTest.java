/*
 * Checks where the current program's MainActivity leads. With nothing stored, it hands off to
 * RegisterDeviceActivity with both consent boxes unchecked. With acceptance and API settings
 * stored in the ".maiaprefs" file, it stays on the main screen and shows Home. After each test,
 * tearDown resets the static fields of ApiConfig and NotificationScheduler, because Robolectric
 * builds a new application for every test and these fields would otherwise keep the previous one's
 * context and flags.
 */
package com.renvelia.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.renvelia.android.activities.MainActivity;
import com.renvelia.android.ui.home.HomeFragment;
import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.maia.ApiConfig;
import databinding.ActivityRegisterDeviceBinding;
import databinding.FragmentHomeBinding;
import notifications.NotificationScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current program's start: the registration screen on a fresh install, else the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // the next test's application sets its own
        ApiConfig.appContext = null;
        ApiConfig.apiKeys = null;
        ApiConfig.receiverRegistered = false;
        NotificationScheduler.instance = null;
    }

    @Test
    public void freshInstallShowsRegistration() throws Exception {
        // topActivity follows the intent MainActivity starts, so shown is the activity the user
        // would end up on, not MainActivity itself.
        Activity shown = TestScreens.topActivity(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertTrue(shown instanceof RegisterDeviceActivity);
        ActivityRegisterDeviceBinding binding = ((RegisterDeviceActivity) shown).binding;
        assertTrue(binding.cbPrivacyPolicy.isShown());
        assertFalse(binding.cbPrivacyPolicy.isChecked());
        assertTrue(binding.cbTermsOfUse.isShown());
        assertFalse(binding.cbTermsOfUse.isChecked());
        assertEquals("I have read and accept the privacy policy", binding.txtPrivacyPolicy.getText().toString());
        assertEquals("I have read and accept the terms of use", binding.txtTermsOfUse.getText().toString());
        assertTrue(binding.btnRegister.isShown());
        assertEquals("Register", binding.btnRegister.getText().toString());
    }

    @Test
    public void registeredDeviceShowsMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The file name is built from the package name plus ".maiaprefs". It must match the name
        // the program reads, or MainActivity would treat the device as a fresh install.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".maiaprefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so every value is stored before MainActivity is built and
        // reads them.
        prefs.edit().putBoolean("terms_accepted", true).putString("maia_api_url", "http://127.0.0.1:8089/")
                .putString("maia_sdk_client_key", "key").putString("maia_device_identifier", "device").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the posted navigation and fragment work before the views are
        // inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // No started activity means MainActivity did not redirect to registration.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.binding.drawerLayout.isOpen());
        View header = main.binding.navView.getHeaderView(0);
        assertEquals(Build.MANUFACTURER, ((TextView) header.findViewById(R.id.txt_nav_header_title)).getText().toString());
        assertEquals("Home", main.binding.mtToolbar.getTitle().toString());
        assertTrue(main.binding.bottomNavView.isShown());
        assertEquals(R.id.homeFragment, main.binding.bottomNavView.getSelectedItemId());

        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The home screen is the NavHostFragment's primary navigation fragment, which is its
        // current destination.
        HomeFragment home = (HomeFragment) ((NavHostFragment) host).getChildFragmentManager().getPrimaryNavigationFragment();
        FragmentHomeBinding binding = home.binding;
        assertTrue(binding.idleView.isShown());
        assertFalse(binding.scanningView.isShown());
        assertEquals("Waiting for the first analysis", binding.txtStatus.getText().toString());
        assertEquals("No analysis done yet", binding.txtLastScan.getText().toString());
        assertTrue(binding.btnScan.isShown());
        List<String> texts = TestScreens.texts(binding.rvAppStats);
        // texts returns visible non-empty texts in layout order. The labels sit at positions 0, 2
        // and 4, each followed by one other text, so only the labels are compared and the values
        // between them are left unchecked.
        assertEquals(List.of("User apps", "System apps", "Detections"), List.of(texts.get(0), texts.get(2), texts.get(4)));
    }
}
