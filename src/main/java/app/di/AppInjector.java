package app.di;

import com.renvelia.android.RenveliaApp;

/**
 * Implemented by the root component. BaseRenveliaApp calls inject from onCreate.
 */
public interface AppInjector {
  void inject(RenveliaApp p0);
}
