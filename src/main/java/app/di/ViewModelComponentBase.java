/*
 * Abstract view-model-level type exposing the view-model map entry point; ViewModelCImpl extends
 * it.
 */
package app.di;

import app.component.ComponentMarker;
import app.vmfactory.ViewModelMaps;

public abstract class ViewModelComponentBase implements ViewModelMaps.MapEntryPoint, ComponentMarker {
}
