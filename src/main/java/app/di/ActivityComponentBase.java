/*
 * Gathers into one abstract type the interfaces the activity-level component must satisfy: the
 * three activity injectors, the view-model factory entry, the fragment-builder entry point, the
 * component marker and Hilt's ActivityComponent. ActivityCImpl extends it.
 */
package app.di;

import app.activities.MainActivityInjector;
import app.component.ComponentMarker;
import app.registerdevice.RegisterDeviceActivityInjector;
import app.uploadmyapp.UploadToRenveliaActivityInjector;
import app.vmfactory.ViewModelFactories;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class ActivityComponentBase implements MainActivityInjector, RegisterDeviceActivityInjector,
    UploadToRenveliaActivityInjector, ViewModelFactories.ActivityFactoryEntry,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint,
    ComponentMarker, ActivityComponent {
}
