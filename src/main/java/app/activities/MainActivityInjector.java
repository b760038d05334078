/*
 * Declares one method that takes the main activity for injection.
 */
package app.activities;

import com.renvelia.android.activities.MainActivity;

public interface MainActivityInjector {
  void injectMainActivity(MainActivity mainActivity);
}
