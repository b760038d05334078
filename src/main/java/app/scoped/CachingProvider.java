/*
 * Memoizes a provider with double-checked locking: the first get calls the source under the lock,
 * and later gets only read the volatile field.
 */
package app.scoped;

import app.inject.InstanceProvider;

/**
 * Asks its source once and hands out that same instance afterwards.
 */
public final class CachingProvider<T> implements InstanceProvider<T> {
  /**
   * A sentinel rather than null, so a null returned by the source is cached too.
   */
  public static final Object UNSET = new Object();

  public final InstanceProvider<T> source;

  public volatile Object instance = UNSET;

  public CachingProvider(InstanceProvider<T> source) {
    this.source = source;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    if (instance == UNSET) {
      synchronized (this) {
        if (instance == UNSET) {
          instance = source.get();
        }
      }
    }
    return (T) instance;
  }
}
