package app.appcontext;

import android.content.Context;

/**
 * Holds the application context the root component provides the Application from.
 */
public final class ContextModule {
  public final Context context;

  public ContextModule(Context context) {
    this.context = context;
  }
}
