/*
 * Base Application that owns the root component. Hilt's ApplicationComponentManager obtains it
 * from the supplier on first request and keeps it, so generatedComponent and onCreate see the same
 * AppComponentImpl, built from a ContextModule around this application and a new AppModule.
 */
package app.di;

import android.app.Application;

import com.renvelia.android.RenveliaApp;

import app.appcontext.ContextModule;
import app.component.ComponentHolder;
import app.module.AppModule;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

public abstract class BaseRenveliaApp extends Application implements ComponentHolder {
  /**
   * The supplier runs inside the manager, so the component is built lazily on the first
   * generatedComponent call rather than at field initialization.
   */
  public final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      new ComponentSupplier() {
         @Override
         public Object get() {
           return new AppComponentImpl(new ContextModule(BaseRenveliaApp.this), new AppModule());
         }
       });

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    ((AppInjector) componentManager.generatedComponent()).inject((RenveliaApp) this);
    // Injection runs before Application.onCreate. The cast throws ClassCastException for any
    // subclass other than RenveliaApp.
    super.onCreate();
  }
}
