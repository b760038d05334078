/*
 * Unchecked wrapper that carries the cause of a failed hash computation.
 */
package errors;

public class HashComputationException extends RuntimeException {
    public HashComputationException(Throwable cause) {
        super(cause);
    }
}
