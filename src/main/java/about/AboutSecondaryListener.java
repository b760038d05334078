package about;

import android.view.View;

import com.renvelia.android.ui.home.HomeFragment;

/**
 * Click listener shared by several screens; kind 2 is the home screen's Stop button.
 */
public final class AboutSecondaryListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public AboutSecondaryListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2:
                ((HomeFragment) target).viewModel.cancelScan();
                break;
        }
    }
}
