/*
 * Abstract retained-level type combining the retained component interface, the activity-builder
 * and retained-lifecycle entry points and the marker; ActivityRetainedCImpl extends it.
 */
package app.di;

import app.component.ComponentMarker;
import app.scopes.RetainedComponent;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;

public abstract class ServiceComponentBase implements RetainedComponent,
    ActivityComponentManager.ActivityComponentBuilderEntryPoint,
    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
    ComponentMarker {
}
