/*
 * Keeps the on-cleared listeners of a retained scope in a list and notifies each of them when
 * dispatchOnCleared is called.
 */
package app.retained;

import java.util.ArrayList;
import java.util.List;

import dagger.hilt.android.ActivityRetainedLifecycle;

/**
 * Lifecycle of a retained component: its listeners hear when the retained scope is cleared.
 */
public final class RetainedLifecycle implements ActivityRetainedLifecycle {
  public final List<dagger.hilt.android.lifecycle.RetainedLifecycle.OnClearedListener> listeners = new ArrayList<>();

  @Override
  public void addOnClearedListener(dagger.hilt.android.lifecycle.RetainedLifecycle.OnClearedListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeOnClearedListener(dagger.hilt.android.lifecycle.RetainedLifecycle.OnClearedListener listener) {
    listeners.remove(listener);
  }

  public void dispatchOnCleared() {
    // Iterating over a copy lets a listener add or remove listeners while being notified without a
    // ConcurrentModificationException.
    for (dagger.hilt.android.lifecycle.RetainedLifecycle.OnClearedListener listener : new ArrayList<>(listeners)) {
      listener.onCleared();
    }
  }
}
