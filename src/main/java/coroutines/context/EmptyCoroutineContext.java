/*
 * Context with no elements, used as a singleton: get finds nothing, and minusKey and fold return
 * their input unchanged. plus and PlusOperation compare against INSTANCE by reference, so
 * readResolve swaps a deserialized copy for INSTANCE.
 */
package coroutines.context;

import java.io.Serializable;

import functions.Function2;
import util.NoOpAnalyticsLogger;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        NoOpAnalyticsLogger.checkNotNull(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // equals is left as identity and there is one instance, so a constant hash is consistent
        // with it.
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        NoOpAnalyticsLogger.checkNotNull(key, "key");
        return this;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        NoOpAnalyticsLogger.checkNotNull(operation, "operation");
        // There are no elements to visit, so the accumulator comes back untouched.
        return initial;
    }
}
