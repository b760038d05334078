/*
 * Turns a Retrofit response into a result, or throws ApiException.
 */
package app.scan;

import errors.ApiException;

import retrofit2.Response;

public interface ResponseMapper<T, R> {
    R map(Response<T> response) throws ApiException;
}
