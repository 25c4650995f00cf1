package app.http;

import app.AppConfig;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

/**
 * Subclasses print as JSON, produced by the shared Gson that AppConfig.companion.getOrCreateGson() returns.
 */
public class JsonBean {
    @Override
    public String toString() {
        Gson gson = AppConfig.companion.getOrCreateGson();
        if (gson == null) {
            Intrinsics.throwNpe();
        }
        String json = gson.toJson((Object) this);
        Intrinsics.checkExpressionValueIsNotNull((Object) json, "AppUtils.getGson()!!.toJson(this)");
        return json;
    }
}
