/*
 * Adds to Hilt's retained component a builder for activity components and its clearing lifecycle.
 */
package app.scopes;

import app.builders.ActivityBuilder;
import app.retained.RetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;

public interface RetainedComponent extends ActivityRetainedComponent {
  ActivityBuilder activityComponentBuilder();

  RetainedLifecycle getActivityRetainedLifecycle();
}
