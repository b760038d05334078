package app.vmfactory;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import app.inject.InstanceProvider;

public final class ViewModelMaps {
  /**
   * The view-model component's map from view-model class name to its provider.
   */
  public interface MapEntryPoint {
    Map<String, InstanceProvider<ViewModel>> getHiltViewModelMap();
  }
}
