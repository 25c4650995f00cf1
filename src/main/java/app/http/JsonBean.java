package app.http;

import app.AppConfig;
import app.collections.f_2;

import com.google.a.e_2;

/**
 * Subclasses print as JSON, produced by the object AppConfig.Companion.getSettings() returns.
 */
public class JsonBean {
    @Override
    public String toString() {
        e_2 gson = AppConfig.Companion.getSettings();
        if (gson == null) {
            f_2.a();
        }
        String json = gson.a((Object) this);
        f_2.a((Object) json, "AppUtils.getGson()!!.toJson(this)");
        return json;
    }
}
