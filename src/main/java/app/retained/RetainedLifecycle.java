package app.retained;

import java.util.ArrayList;
import java.util.List;

import dagger.hilt.android.ActivityRetainedLifecycle;

/**
 * Lifecycle of a retained component: its listeners hear when the retained scope is cleared.
 */
public final class RetainedLifecycle implements ActivityRetainedLifecycle {
  public final List<OnClearedListener> listeners = new ArrayList<>();

  @Override
  public void addOnClearedListener(OnClearedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeOnClearedListener(OnClearedListener listener) {
    listeners.remove(listener);
  }

  public void dispatchOnCleared() {
    for (OnClearedListener listener : new ArrayList<>(listeners)) {
      listener.onCleared();
    }
  }
}
