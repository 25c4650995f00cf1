/*
 * Receives a response of type E along with a string tag, in one call.
 */
package app.http;

public interface ResponseCallback<E> {
    void onResponse(E response, String tag);
}
