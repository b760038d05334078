/*
 * Abstract root type combining the application injector, the flags entry point, the
 * retained-builder entry point and the marker; AppComponentImpl extends it.
 */
package app.di;

import app.component.ComponentMarker;
import app.flags.FlagsEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;

public abstract class AppComponentBase implements AppInjector, FlagsEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ComponentMarker {
}
