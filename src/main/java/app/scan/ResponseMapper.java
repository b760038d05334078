package app.scan;

import errors.ApiException;

import z8.y;

/**
 * Turns a response into a result, throwing ApiException when it cannot.
 */
public interface ResponseMapper<T, R> {
    R map(y<T> response) throws ApiException;
}
