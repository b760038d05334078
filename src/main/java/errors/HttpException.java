/*
 * An ApiException subtype that keeps an HTTP error status and message.
 */
package errors;

public class HttpException extends ApiException {
    public HttpException(int code, String message) {
        super(code, message);
    }
}
