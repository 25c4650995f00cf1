/*
 * Stores string values by key in one app-private preferences file. Callers pass a Context on each
 * call and nothing is held between calls, so any context from the same app reaches the same
 * entries.
 */
package app.http;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CacheUtils {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private final SharedPreferences getPreferences(Context context) {
            // Every entry shares the "api_cache" preferences file. It is private, so no other app
            // can read it.
            SharedPreferences sharedPreferences = context.getSharedPreferences("api_cache", Context.MODE_PRIVATE);
            Intrinsics.checkExpressionValueIsNotNull(sharedPreferences, "context.getSharedPrefere\u2026e\", Context.MODE_PRIVATE)");
            return sharedPreferences;
        }

        /**
         * Writing an existing key replaces its value. apply() updates the in-memory copy at once
         * and writes to disk in the background, so no write failure reaches the caller.
         */
        public final void saveCache(Context context, String key, String value) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(key, "key");
            Intrinsics.checkParameterIsNotNull(value, "value");
            getPreferences(context).edit().putString(key, value).apply();
        }
    }
}
