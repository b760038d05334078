package snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * When run, calls d(3) on the stored bar, the same method the hide listener calls with its own
 * event.
 */
public class SnackbarTimeoutRunnable implements Runnable {

  public final BaseTransientBottomBar bar;

  public SnackbarTimeoutRunnable(BaseTransientBottomBar bar){
    this.bar = bar;
  }

  @Override
  public void run() {
    bar.d(3);
  }
}
