/*
 * Read-only view of another ValueHolder: getValue forwards to the delegate on each call, and no
 * setter is added.
 */
package app.observe;

import app.jobs.JobHandle;

public final class ReadOnlyHolder<T> implements ValueHolder<T> {
    public final ValueHolder<T> delegate;

    /**
     * The unchecked cast from ValueHolder<? extends T> holds for reading, since every value the
     * delegate returns is a T.
     */
    @SuppressWarnings("unchecked")
    public ReadOnlyHolder(ValueHolder<? extends T> delegate, JobHandle job) {
        this.delegate = (ValueHolder<T>) delegate;
    }

    @Override
    public T getValue() {
        return delegate.getValue();
    }
}
