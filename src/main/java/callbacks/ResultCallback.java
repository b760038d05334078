package callbacks;

/**
 * Receives the result of a background call, or the exception that ended it.
 */
public interface ResultCallback<T> {
    void onSuccess(T value);

    void onError(Exception error);
}
