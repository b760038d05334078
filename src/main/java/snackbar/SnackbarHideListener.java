/*
 * Fades out a snackbar's content while its hide animation plays. When the animation ends, it
 * passes the event given at construction to the bar.
 */
package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public class SnackbarHideListener extends AnimatorListenerAdapter{

  public final BaseTransientBottomBar bar;
  public final int event;

  public SnackbarHideListener(BaseTransientBottomBar bar, int event){
    this.bar = bar;
    this.event = event;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    // Snackbar content animation
    SnackbarContentLayout layout = (SnackbarContentLayout) bar.d_3;
    // Alpha is reset to 1 first, so the fade always starts from fully visible, even if a show fade
    // was still running.
    layout.n.setAlpha(1f);

    final long duration = 180;
    final long delay = 0;

    layout.n.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();

    // The second child is faded only when it is visible, so a hidden one stays untouched.
    if (layout.o.getVisibility() == View.VISIBLE) {
      layout.o.setAlpha(1f);
      layout.o.animate().alpha(0f).setDuration(duration).setStartDelay(delay).start();
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // The event is passed to the bar only once the animation has ended.
    bar.d(event);
  }
}
