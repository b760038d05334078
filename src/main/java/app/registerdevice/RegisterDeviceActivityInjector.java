/*
 * Declares one method that takes the registration activity for injection.
 */
package app.registerdevice;

import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;

public interface RegisterDeviceActivityInjector {
  void injectRegisterDeviceActivity(RegisterDeviceActivity registerDeviceActivity);
}
