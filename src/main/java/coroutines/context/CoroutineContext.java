/*
 * Context indexed by key: get finds an element, fold visits elements with an accumulator, and
 * minusKey removes one key. An Element is a context holding only itself, and DefaultImpls gives it
 * that one-entry behaviour.
 */
package coroutines.context;

import functions.Function2;
import util.NoOpAnalyticsLogger;

public interface CoroutineContext {

    public static interface Element extends CoroutineContext {
        @Override
        <E extends Element> E get(Key<E> key);

        Key<?> getKey();

        final class DefaultImpls {
            /**
             * A single element gives exactly one call to operation, with initial and the element.
             */
            public static <R> R fold(Element thisImpl, R initial, Function2<? super R, ? super Element, ? extends R> operation) {
                NoOpAnalyticsLogger.checkNotNull(operation, "operation");
                return operation.invoke(initial, thisImpl);
            }

            public static <E extends Element> E get(Element thisImpl, Key<E> key) {
                NoOpAnalyticsLogger.checkNotNull(key, "key");
                // Returns the element itself only when its own key equals the key asked for, and
                // null otherwise.
                return !NoOpAnalyticsLogger.areEqual(thisImpl.getKey(), key) ? null : (E) thisImpl;
            }

            public static CoroutineContext minusKey(Element thisImpl, Key<?> key) {
                NoOpAnalyticsLogger.checkNotNull(key, "key");
                // Removing its own key leaves the empty context; any other key leaves the element
                // unchanged.
                return NoOpAnalyticsLogger.areEqual(thisImpl.getKey(), key) ? EmptyCoroutineContext.INSTANCE : thisImpl;
            }
        }
    }

    public interface Key<E extends Element> {
    }

    <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation);

    <E extends Element> E get(Key<E> key);

    CoroutineContext minusKey(Key<?> key);
}
