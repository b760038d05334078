package app.builders;

import androidx.lifecycle.SavedStateHandle;

import app.vmfactory.ViewModelMaps;

/**
 * Builds the view-model component for one view model's saved state.
 */
public interface ViewModelBuilder {
  ViewModelBuilder savedStateHandle(SavedStateHandle handle);

  ViewModelMaps.MapEntryPoint build();
}
