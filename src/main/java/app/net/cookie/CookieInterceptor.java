/*
 * Passes every response through unchanged while capturing an auth cookie. After the request runs,
 * it scans the Set-Cookie headers for the auth-key string resource and saves the trimmed cookie
 * value in the preferences cache under that key. The response is returned exactly as received.
 */
package app.net.cookie;

import android.content.Context;

import app.AppResources;
import app.http.CacheUtils;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public final class CookieInterceptor implements Interceptor {
    private final Context context;

    public CookieInterceptor(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkParameterIsNotNull(chain, "chain");
        // The request has to run first, because the cookies come from the response headers.
        Response originalResponse = chain.proceed(chain.request());
        String authKey = this.context.getString(AppResources.Strings.auth_key);
        Intrinsics.checkExpressionValueIsNotNull((Object) authKey, "authKey");
        // An empty key would match every header through contains, so capturing is skipped
        // entirely.
        if (authKey.length() > 0) {
            List<String> setCookieHeaders = originalResponse.headers("Set-Cookie");
            Intrinsics.checkExpressionValueIsNotNull(setCookieHeaders, "originalResponse.headers(\"Set-Cookie\")");
            if (!((Collection) setCookieHeaders).isEmpty()) {
                // Store the auth cookie value of the first Set-Cookie header that mentions the auth key
                for (String header : originalResponse.headers("Set-Cookie")) {
                    Intrinsics.checkExpressionValueIsNotNull((Object) header, "header");
                    if (header.contains(authKey)) {
                        // Trimming works by plain text replacement. With key sid, "sid=abc;
                        // Path=/" becomes "abc". Other attributes stay in the value, so "sid=abc;
                        // HttpOnly" is stored as "abc; HttpOnly".
                        CacheUtils.companion.saveCache(this.context, authKey, header.replace("; Path=/", "").replace(authKey + '=', ""));
                        break;
                    }
                }
            }
        }
        Intrinsics.checkExpressionValueIsNotNull(originalResponse, "originalResponse");
        return originalResponse;
    }
}
