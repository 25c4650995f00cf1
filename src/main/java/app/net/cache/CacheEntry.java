/*
 * Holds one cached record: a data string and a name, plus a time and an expiry stored as longs.
 * Through JsonBean, toString renders it as JSON under the keys data, expired, name and time.
 */
package app.net.cache;

import com.google.gson.annotations.SerializedName;

import app.http.JsonBean;

public final class CacheEntry extends JsonBean {
    /**
     * The SerializedName keys fix the JSON names, so renaming a Java field leaves its JSON key
     * unchanged.
     */
    @SerializedName("data")
    private String data;
    @SerializedName("expired")
    private long expired;
    @SerializedName("name")
    private String name;
    @SerializedName("time")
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
