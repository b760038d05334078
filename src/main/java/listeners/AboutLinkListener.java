/*
 * Opens an external page on click; the kind chosen at construction selects the action and says
 * what target must be. Kind 1 opens the about screen's privacy URL; other kinds do nothing.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renvelia.android.R;
import com.renvelia.android.ui.about.AboutFragment;

/**
 * Click listener opening a page; kind picks it. 1: the about screen's privacy policy.
 */
public final class AboutLinkListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public AboutLinkListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1: {
                // For kind 1, target must be an AboutFragment, or this cast throws
                // ClassCastException.
                AboutFragment fragment = (AboutFragment) target;
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.about_privacy_url))));
                return;
            }
            default:
                return;
        }
    }
}
