/*
 * Key for a subtype of elements filed under a base key. It records the topmost base key, and
 * tryCast returns whatever safeCast yields for an element.
 */
package coroutines.context;

import functions.Function1;
import util.NoOpAnalyticsLogger;

public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {

    public final Function1<CoroutineContext.Element, E> safeCast;
    public final CoroutineContext.Key<?> topmostKey;

    public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        NoOpAnalyticsLogger.checkNotNull(baseKey, "baseKey");
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // Chains collapse to the root key. For example, if C's base is B and B's base is A, then
        // B.topmostKey is A, so C.topmostKey is also A.
        this.topmostKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topmostKey : baseKey;
    }

    public final E tryCast(CoroutineContext.Element element) {
        return (E) this.safeCast.invoke(element);
    }
}
