package observers;

import android.view.View;

import androidx.lifecycle.Observer;

import app.applications.ApplicationListFragment;

/**
 * Loading flag observer; kind picks the screen.
 */
public final class FragmentObserver implements Observer<Boolean> {
    public final int kind;
    public final Object target;

    public FragmentObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Boolean loading) {
        switch (kind) {
            case 7: {
                // An app list tab shows its loading notice while its list loads.
                ApplicationListFragment fragment = (ApplicationListFragment) target;
                fragment.binding.layoutLoadingApps.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);
                return;
            }
            default:
                return;
        }
    }
}
