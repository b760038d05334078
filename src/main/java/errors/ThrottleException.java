package errors;

/**
 * The server answered 429; retryAfter holds its Retry-After seconds, or null.
 */
public class ThrottleException extends ApiException {
    public final Integer retryAfter;

    public ThrottleException(Integer retryAfter) {
        super(429, "Too many requests.");
        this.retryAfter = retryAfter;
    }
}
