/*
 * Context element that wraps continuations and releases them later. It is found under the single
 * Key.INSTANCE, which PlusOperation uses to keep an interceptor last in a combined context.
 */
package coroutines.context;

public interface ContinuationInterceptor extends CoroutineContext.Element {
    public static final int DEFAULT = createDefault();

    public static final class Key implements CoroutineContext.Key<ContinuationInterceptor> {

        public static final Key INSTANCE = new Key();
    }

    static int createDefault() {
        return 0;
    }

    <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation);

    void releaseInterceptedContinuation(Continuation<?> continuation);
}
