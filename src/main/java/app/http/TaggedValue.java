/*
 * Holds a value and a string tag. Both are set only in the constructor, since the class has no
 * setters.
 */
package app.http;

public final class TaggedValue<E> {
    private String tag;
    private E value;

    public TaggedValue(E value, String tag) {
        this.value = value;
        this.tag = tag;
    }

    public final E getValue() {
        return this.value;
    }

    public final String getTag() {
        return this.tag;
    }
}
