/*
 * Reports loading state, errors and results of asynchronous duty-free requests.
 */
package no.ixsalio.osl.backend.dutyfree;

public interface Callback<T> {
    void onLoading(boolean isLoading);

    void onError(Throwable exception);

    void onResult(T t);
}
