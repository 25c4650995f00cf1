/*
 * Single-method listener that receives one response of type E.
 */
package x.y.z.callback;

public interface ResponseCallback<E> {

    void onResponse( E response);
}
