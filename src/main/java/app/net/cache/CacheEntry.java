package app.net.cache;

import com.google.a.a.c_2;

import app.http.JsonBean;

/**
 * Fields stay null or 0 until set. name has a setter but no getter. Nothing here relates time to
 * expired, so callers fix their meaning.
 */
public final class CacheEntry extends JsonBean {
    @c_2(a = "data")
    private String data;
    @c_2(a = "expired")
    private long expired;
    @c_2(a = "name")
    private String name;
    @c_2(a = "time")
    private long time;

    public final long getTime() {
        return this.time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getExpired() {
        return this.expired;
    }

    public final void setExpired(long expired) {
        this.expired = expired;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getData() {
        return this.data;
    }
}
