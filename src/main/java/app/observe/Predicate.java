package app.observe;

/**
 * Both implementations here, RingBuffer and ConflatedState, accept every value and return true.
 */
public interface Predicate<T> {
    /**
     * Offers the given value; returns whether it was accepted.
     */
    boolean test(T value);
}
