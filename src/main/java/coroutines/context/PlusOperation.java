/*
 * Fold step used by plus: merges one element into the context built so far, replacing any element
 * that has the same key. It keeps no state, so one shared INSTANCE serves every call.
 */
package coroutines.context;

import functions.Function2;
import internal.Lambda;
import util.NoOpAnalyticsLogger;

public final class PlusOperation extends Lambda implements Function2 {
    public static final PlusOperation INSTANCE = new PlusOperation();

    public PlusOperation() {
        super(2);
    }

    // Adds the element to the accumulated context, keeping any continuation interceptor last
    @Override
    public Object invoke(Object obj, Object obj2) {
        CoroutineContext acc = (CoroutineContext) obj;
        CoroutineContext.Element element = (CoroutineContext.Element) obj2;
        CoroutineContext result;
        NoOpAnalyticsLogger.checkNotNull(acc, "acc");
        NoOpAnalyticsLogger.checkNotNull(element, "element");
        // Removing the element's key first means a new element replaces an old one with the same
        // key instead of appearing twice.
        CoroutineContext combined = acc.minusKey(element.getKey());
        EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
        // Example: if acc held only an element with this key, removing it leaves the empty
        // context, so the result is just the new element.
        if (combined == emptyCoroutineContext) {
            result = element;
        } else {
            ContinuationInterceptor.Key key = ContinuationInterceptor.Key.INSTANCE;
            ContinuationInterceptor interceptor = combined.get(key);
            if (interceptor == null) {
                result = new CombinedContext(combined, element);
            } else {
                CoroutineContext remaining = combined.minusKey(key);
                if (remaining == emptyCoroutineContext) {
                    // If the interceptor was the only element left, the result is just the new
                    // element followed by the interceptor.
                    result = new CombinedContext(element, interceptor);
                } else {
                    result = new CombinedContext(new CombinedContext(remaining, element), interceptor);
                }
            }
        }
        return result;
    }
}
