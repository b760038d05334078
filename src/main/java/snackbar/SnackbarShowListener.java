package snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

/**
 * Fades in a snackbar's content as its show animation starts, and calls the bar's e method when
 * the animation ends.
 */
public class SnackbarShowListener extends AnimatorListenerAdapter{

  public final BaseTransientBottomBar bar;

  public SnackbarShowListener(BaseTransientBottomBar bar){
    this.bar = bar;
  }

  @Override
  public void onAnimationStart(Animator animation) {
    // Snackbar content animation
    SnackbarContentLayout layout = (SnackbarContentLayout) bar.d_3;
    // Content starts fully transparent. With a 70 ms delay and a 180 ms fade, it becomes fully
    // visible 250 ms after the animation starts.
    layout.n.setAlpha(0f);

    final long duration = 180;
    final long delay = 70;

    layout.n.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();

    // The second child fades in alongside the first only if it is visible.
    if (layout.o.getVisibility() == View.VISIBLE) {
      layout.o.setAlpha(0f);
      layout.o.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    bar.e();
  }
}
