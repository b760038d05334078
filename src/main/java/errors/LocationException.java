/*
 * Unchecked exception built from either a message or a cause.
 */
package errors;

public class LocationException extends RuntimeException {
    public LocationException(String message) {
        super(message);
    }

    public LocationException(Throwable cause) {
        super(cause);
    }
}
