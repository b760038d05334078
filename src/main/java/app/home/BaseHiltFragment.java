/*
 * Gives a fragment Hilt-style injection through a lazily created component. On attach it builds a
 * context wrapper, reads a flag from an application entry point, and then injects itself once;
 * both onAttach overloads keep that order of initContext before inject. getContext and
 * onGetLayoutInflater hand out contexts wrapped around the fragment. The default ViewModel factory
 * comes from an entry point on the same component.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renvelia.android.ui.home.HomeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.EntryPoints;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.internal.Preconditions;

import app.component.ComponentHolder;
import app.flags.FlagsEntryPoint;
import app.vmfactory.ViewModelFactories;

import java.util.Set;

public abstract class BaseHiltFragment extends Fragment implements ComponentHolder {
    public ContextWrapper contextWrapper;
    /**
     * Volatile together with componentLock, so the double-checked creation in generatedComponent
     * publishes a single manager to every thread.
     */
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
    /**
     * Set before the inject call, so a later onAttach skips a second injection.
     */
    public boolean injected = false;
    public boolean disableContextFix;

    public BaseHiltFragment() {
        super();
    }

    public BaseHiltFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        boolean hasMismatch = false;
        // On a repeat attach the wrapper already exists and is peeled down to its Activity. Any
        // result other than the activity now being attached fails the check below, which rejects a
        // retained fragment moved to a new activity.
        Context wrapperBaseContext = contextWrapper;
        if (wrapperBaseContext != null) {
            // Unwrap down to the innermost non-Activity context
            while (wrapperBaseContext instanceof ContextWrapper && !(wrapperBaseContext instanceof Activity)) {
                wrapperBaseContext = ((ContextWrapper) wrapperBaseContext).getBaseContext();
            }
            hasMismatch = wrapperBaseContext != activity;
        }
        Preconditions.checkState(!hasMismatch, "onAttach called multiple times with different Context!"
                + " Hilt Fragments should not be retained.");

        initContext();
        inject();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContext();
        inject();
    }

    @Override
    @NonNull
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        LayoutInflater baseInflater = super.onGetLayoutInflater(savedInstanceState);
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(baseInflater, this));
    }

    @Override
    public final Object generatedComponent() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager.generatedComponent();
    }

    public final void initContext() {
        if (contextWrapper == null) {
            Context parentContext = super.getContext();
            contextWrapper = FragmentComponentManager.createContextWrapper(parentContext, this);

            FlagsEntryPoint entryPoint =
                    EntryPointAccessors.fromApplication(
                            super.getContext(), FlagsEntryPoint.class);
            Set<Boolean> flags = entryPoint.getEmptyFlags();
            Preconditions.checkState(
                    flags.size() <= 1, "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
            // An empty set means no binding, which disables the fix (true). A single element
            // supplies the value, and the check above rejects more than one.
            disableContextFix = flags.isEmpty() ? true : flags.iterator().next();
        }
    }

    @Override
    public Context getContext() {
        // Once detached, with the fix active, this returns null. With the fix disabled, the
        // wrapper built earlier is still returned.
        if (super.getContext() == null && !disableContextFix) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    public void inject() {
        if (!injected) {
            // Casts the component to HomeFragmentInjector and this to HomeFragment, so any
            // subclass other than HomeFragment fails here with ClassCastException.
            injected = true;
            ((HomeFragmentInjector) generatedComponent()).inject((HomeFragment) this);
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The framework's own factory is passed, along with the fragment and its arguments, to the
        // factory obtained from the component's entry point.
        ViewModelProvider.Factory defaultProviderFactory = super.getDefaultViewModelProviderFactory();
        ViewModelFactories.FactoryInputs component =
                EntryPoints.get(this, ViewModelFactories.FragmentFactoryEntry.class)
                        .getHiltInternalFactoryFactory();
        return component.getHiltViewModelFactory(
                this,
                getArguments(),
                defaultProviderFactory);
    }
}
