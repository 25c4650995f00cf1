package app.http;

import android.content.Context;
import android.content.SharedPreferences;

import app.collections.d_2;
import app.collections.f_2;

public final class CacheUtils {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(d_2 defaultConstructorMarker) {
            this();
        }

        private final SharedPreferences getPreferences(Context context) {
            // Every entry shares the "api_cache" preferences file. Mode 0 is MODE_PRIVATE, so no
            // other app can read it.
            SharedPreferences sharedPreferences = context.getSharedPreferences("api_cache", 0);
            f_2.a(sharedPreferences, "context.getSharedPrefere\u2026e\", Context.MODE_PRIVATE)");
            return sharedPreferences;
        }

        /**
         * apply() writes asynchronously and returns at once. Saving again under the same key
         * replaces the earlier value.
         */
        public final void saveCache(Context context, String key, String value) {
            f_2.b(context, "context");
            f_2.b(key, "key");
            f_2.b(value, "value");
            ((Companion) this).getPreferences(context).edit().putString(key, value).apply();
        }
    }
}
