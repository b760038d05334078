/*
 * Resolves the Application from a ContextModule's context through Hilt's Contexts.getApplication
 * and throws NullPointerException if none is found; every view-model construction in the root
 * component calls it.
 */
package app.di;

import android.app.Application;

import java.util.Objects;

import app.appcontext.ContextModule;
import dagger.hilt.android.internal.Contexts;

public final class ApplicationProvider {
  public static Application provideApplication(ContextModule instance) {
    Application application = Contexts.getApplication(instance.context);
    Objects.requireNonNull(application, "Cannot return null from a non-@Nullable @Provides method");
    return application;
  }
}
