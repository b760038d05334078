/*
 * Callback for a suspended computation: it holds its context, and resumeWith receives the outcome
 * as an Object.
 */
package coroutines.context;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
