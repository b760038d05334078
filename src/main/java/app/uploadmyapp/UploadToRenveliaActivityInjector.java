/*
 * Declares one method that takes the upload activity for injection.
 */
package app.uploadmyapp;

import com.renvelia.android.ui.uploadmyapp.UploadToRenveliaActivity;

public interface UploadToRenveliaActivityInjector {
  void injectUploadActivity(UploadToRenveliaActivity uploadToRenveliaActivity);
}
