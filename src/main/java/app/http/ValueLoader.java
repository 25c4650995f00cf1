/*
 * Produces a TaggedValue from one string argument; each implementation decides how the value is
 * loaded.
 */
package app.http;

public interface ValueLoader<E> {
    TaggedValue<E> load(String str);
}
