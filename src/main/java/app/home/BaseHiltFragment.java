package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.activity.i_2;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.renvelia.android.ui.home.HomeFragment;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;

import java.util.Set;

/**
 * Fragment base that builds its component lazily, wraps its context with the fragment, and injects
 * itself once on attach.
 */
public abstract class BaseHiltFragment extends Fragment implements n7.b_2 {
    public ContextWrapper contextWrapper;
    public volatile FragmentComponentManager componentManager;
    public final Object componentLock = new Object();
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
        // A wrapper from an earlier attach is unwrapped until an Activity is reached. Attaching to
        // a different activity sets hasMismatch.
        Context wrapperBaseContext = contextWrapper;
        if (wrapperBaseContext != null) {
            // Unwrap down to the innermost non-Activity context
            while (wrapperBaseContext instanceof ContextWrapper && !(wrapperBaseContext instanceof Activity)) {
                wrapperBaseContext = ((ContextWrapper) wrapperBaseContext).getBaseContext();
            }
            hasMismatch = wrapperBaseContext != activity;
        }
        g3.a_2.i(!hasMismatch, "onAttach called multiple times with different Context!"
                + " Hilt Fragments should not be retained.");

        // Both attach overloads run initContext then inject. Each is guarded, so only the first
        // call has any effect.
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
        // Views inflated through this inflater get a context wrapped with this fragment.
        return LayoutInflater.from(new ViewComponentManager.FragmentContextWrapper(baseInflater, this));
    }

    @Override
    public final Object g() {
        // Double-checked locking. componentManager is volatile, so a thread that skips the lock
        // still sees a fully built manager, and only one manager is ever created.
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
            contextWrapper = new ViewComponentManager.FragmentContextWrapper(parentContext, this);

            j7.a_2 entryPoint =
                    (j7.a_2) i_2.q(
                            super.getContext(), j7.a_2.class);
            Set<Boolean> flags = entryPoint.a();
            g3.a_2.i(
                    flags.size() <= 1, "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
            // At most one flag binding is allowed. With none bound, disableContextFix defaults to
            // true.
            disableContextFix = flags.isEmpty() ? true : flags.iterator().next();
        }
    }

    @Override
    public Context getContext() {
        // Returns null before the first attach and after detach, unless disableContextFix is true.
        // In that case the wrapper from the earlier attach is returned.
        if (super.getContext() == null && !disableContextFix) {
            return null;
        }
        initContext();
        return contextWrapper;
    }

    /**
     * Runs at most once. The casts mean only a HomeFragment whose component implements
     * HomeFragmentInjector can be injected; anything else throws ClassCastException.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((HomeFragmentInjector) g()).inject((HomeFragment) this);
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultProviderFactory = super.getDefaultViewModelProviderFactory();
        l7.a_2.c_2 component =
                ((l7.a_2.b_2)
                        i_2.r(this, l7.a_2.b_2.class)).a();
        return component.a(
                this,
                getArguments(),
                defaultProviderFactory);
    }
}
