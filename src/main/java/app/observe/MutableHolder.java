/*
 * Readable value holder that can also be written, through setValue or the inherited test.
 */
package app.observe;

public interface MutableHolder<T> extends ValueHolder<T>, Predicate<T> {

    @Override
    T getValue();

    void setValue(T value);
}
