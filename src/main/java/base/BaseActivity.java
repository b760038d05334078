/*
 * Supplies each activity's dependency component lazily and routes its view-model creation through
 * the program's factory. generatedComponent builds, on its first call, a retained component from
 * the application's entry point and then an activity component bound to this activity, and caches
 * the result. getDefaultViewModelProviderFactory asks that component, through EntryPoints, for a
 * factory whose defaults are the launching intent's extras and whose fallback is the platform
 * default.
 */
package base;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.component.ComponentHolder;
import app.scopes.RetainedComponent;
import app.vmfactory.ViewModelFactories;
import dagger.hilt.EntryPoints;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;

/**
 * Base of the program's activities: builds the activity's component under the application's and
 * takes its view models from the program's view-model factory.
 */
public abstract class BaseActivity extends AppCompatActivity implements ComponentHolder {
    public Object component;

    @Override
    public Object generatedComponent() {
        if (component == null) {
            RetainedComponent retainedComponent = (RetainedComponent) EntryPoints.get(getApplication(),
                    HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint.class)
                    .retainedComponentBuilder().build();
            component = retainedComponent.activityComponentBuilder().activity(this).build();
        }
        return component;
    }

    @NonNull
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // getIntent can return null, and then no default arguments are passed.
        Intent intent = getIntent();
        return EntryPoints.get(this, ViewModelFactories.ActivityFactoryEntry.class).getHiltInternalFactoryFactory()
                .getHiltViewModelFactory(this, intent == null ? null : intent.getExtras(), super.getDefaultViewModelProviderFactory());
    }
}
