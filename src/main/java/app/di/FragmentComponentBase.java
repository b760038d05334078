/*
 * Abstract fragment-level type: the home-fragment injector, the fragment factory entry, the marker
 * and Hilt's FragmentComponent. FragmentCImpl extends it.
 */
package app.di;

import app.component.ComponentMarker;
import app.home.HomeFragmentInjector;
import app.vmfactory.ViewModelFactories;
import dagger.hilt.android.components.FragmentComponent;

public abstract class FragmentComponentBase implements HomeFragmentInjector, ViewModelFactories.FragmentFactoryEntry, ComponentMarker, FragmentComponent {
}
