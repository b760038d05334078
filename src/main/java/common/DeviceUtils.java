package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

/** Device checks shared by the upload screens. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * From API 30 (R) storage access means all-files access, which the manage-storage screen
     * grants; before that, the READ_EXTERNAL_STORAGE permission.
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
