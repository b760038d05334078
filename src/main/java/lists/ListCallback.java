/*
 * Rebuilds a screen's list adapter when the observed list changes, with kind choosing the screen.
 * Kind 8 gives the uploads recycler view a SharedAppsAdapter, which receives the fragment for its
 * row taps; other kinds are ignored.
 */
package lists;

import androidx.lifecycle.Observer;

import com.renvelia.android.ui.uploadlist.ApkUploadListFragment;

import java.util.List;

import shared.SharedAppsAdapter;

/**
 * Observer of a list; kind picks the screen. 8: the uploads list (null until loaded).
 */
public final class ListCallback implements Observer<List> {
    public final int kind;
    public final Object target;

    public ListCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(List list) {
        switch (kind) {
            case 8: {
                ApkUploadListFragment fragment = (ApkUploadListFragment) target;
                // A null list means the uploads are not loaded yet, so the current adapter stays
                // in place.
                if (list != null) {
                    fragment.binding.rvMyApkUploads.setAdapter(new SharedAppsAdapter(list, fragment));
                }
                return;
            }
            default:
                return;
        }
    }
}
