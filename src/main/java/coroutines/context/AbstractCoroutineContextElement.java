/*
 * Base class for a context element that is a whole context by itself and holds only its key. get,
 * fold and minusKey delegate to Element.DefaultImpls, which treats the element as a context with
 * one entry. plus merges another context into this one through PlusOperation.
 */
package coroutines.context;

import functions.Function2;
import util.NoOpAnalyticsLogger;

public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
    /**
     * Fixed at construction and checked for null.
     */
    private final CoroutineContext.Key<?> key;

    public AbstractCoroutineContextElement(CoroutineContext.Key<?> key) {
        NoOpAnalyticsLogger.checkNotNull(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    /**
     * Adding the empty context returns this unchanged. Otherwise fold starts with this as the
     * accumulator and adds each element of the argument, so when a key is in both, the argument's
     * element replaces this one.
     */
    public CoroutineContext plus(CoroutineContext coroutineContext) {
        NoOpAnalyticsLogger.checkNotNull(coroutineContext, "context");
        return coroutineContext == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) coroutineContext.fold(this, PlusOperation.INSTANCE);
    }
}
