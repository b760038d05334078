package repository;

import android.app.NotificationManager;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import app.maia.ApiConfig;

import notifications.NotificationScheduler;

/**
 * The app's settings: theme and detection-notification interval, kept in the app's preferences.
 */
public class SettingsRepository {
    /** Night modes of the theme options 1 (system), 2 (light) and 3 (dark). */
    public static final int[] NIGHT_MODES = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM,
            AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};

    public static SettingsRepository instance = new SettingsRepository();

    public final SharedPreferences preferences;
    public final NotificationManager notificationManager;

    public SettingsRepository() {
        ApiConfig.requireContext();
        preferences = ApiConfig.prefs();
        notificationManager = ApiConfig.appContext.getSystemService(NotificationManager.class);
    }

    /** The theme option, 1 (follow the system) unless one was chosen. */
    public int getTheme() {
        return preferences.getInt("theme", 1);
    }

    /** Keeps the theme option and applies it. */
    public void setTheme(int theme) {
        preferences.edit().putInt("theme", theme).apply();
        AppCompatDelegate.setDefaultNightMode(NIGHT_MODES[theme - 1]);
    }

    /** Reschedules the detection-notification work; 0 seconds turns it off. */
    public void applyUpdateInterval(int seconds) {
        NotificationScheduler.instance.scheduleUpdates(seconds);
    }
}
