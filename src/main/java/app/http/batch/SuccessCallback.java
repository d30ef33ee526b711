/*
 * Called with a successful batch part's parsed body, or with null.
 */
package app.http.batch;

public interface SuccessCallback<T, E> {

    void onSuccess(Object obj);
}
