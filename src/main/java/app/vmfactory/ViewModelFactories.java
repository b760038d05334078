/*
 * Turns the entry-point inputs into a view-model factory. Activity and fragment entry points both
 * yield a FactoryInputs, whose getHiltViewModelFactory wraps a saved-state factory and a delegate
 * and then routes each request by the model class's fully qualified name. A routed request builds
 * a fresh view-model component around that request's SavedStateHandle and takes the model from the
 * component's name-keyed provider map.
 */
package app.vmfactory;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Set;

import app.builders.ViewModelBuilder;

/**
 * The program's view-model factory: view models whose class names are keys come from a new
 * view-model component; every other one from the default factory.
 */
public final class ViewModelFactories {
  public interface ActivityFactoryEntry {
    FactoryInputs getHiltInternalFactoryFactory();
  }

  public interface FragmentFactoryEntry {
    FactoryInputs getHiltInternalFactoryFactory();
  }

  public static final class FactoryInputs {
    public final Application application;

    /**
     * Fully qualified class names of the view models the component can make; membership alone
     * decides routing.
     */
    public final Set<String> keySet;

    public final ViewModelBuilder viewModelBuilder;

    public FactoryInputs(Application application, Set<String> keySet,
        ViewModelBuilder viewModelBuilder) {
      this.application = application;
      this.keySet = keySet;
      this.viewModelBuilder = viewModelBuilder;
    }

    public ViewModelProvider.Factory getHiltViewModelFactory(SavedStateRegistryOwner owner,
        Bundle defaultArgs, ViewModelProvider.Factory delegate) {
      AbstractSavedStateViewModelFactory componentFactory =
          new AbstractSavedStateViewModelFactory(owner, defaultArgs) {
            @NonNull
            @Override
            protected <T extends ViewModel> T create(@NonNull String key,
                @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
              // A new component per created view model, so each one gets the SavedStateHandle made
              // for its own key.
              ViewModelMaps.MapEntryPoint component = viewModelBuilder.savedStateHandle(handle).build();
              // Looks up the provider by getName, for example com.example.HomeViewModel, and casts
              // its product to the requested class.
              return modelClass.cast(component.getHiltViewModelMap().get(modelClass.getName()).get());
            }
          };
      return new ViewModelProvider.Factory() {
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
          return keySet.contains(modelClass.getName()) ? componentFactory.create(modelClass)
              : delegate.create(modelClass);
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass,
            @NonNull CreationExtras extras) {
          // Both overloads apply the same keySet test; this one only passes the extras through.
          return keySet.contains(modelClass.getName()) ? componentFactory.create(modelClass, extras)
              : delegate.create(modelClass, extras);
        }
      };
    }
  }
}
