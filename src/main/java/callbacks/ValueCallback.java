package callbacks;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.renvelia.android.ui.registerdevice.RegisterDeviceActivity;
import com.renvelia.android.ui.settings.SettingsFragment;

/**
 * Observer or result callback of a single value; kind picks the screen. 6: the result of the
 * settings' notification permission request; 5: the registration's end, which closes that screen.
 */
public final class ValueCallback implements Observer, ActivityResultCallback {
    public final int kind;
    public final Object target;

    public ValueCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 5:
                if (Boolean.TRUE.equals(value)) {
                    ((RegisterDeviceActivity) target).finish();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 6:
                ((SettingsFragment) target).applyNotificationState(Boolean.TRUE.equals(result));
                return;
            default:
                return;
        }
    }
}
