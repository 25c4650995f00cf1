package app.net.cookie;

import android.content.Context;

import app.AppResources;
import app.http.CacheUtils;
import app.collections.f_2;

import e.ab;
import e.t;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

public final class CookieInterceptor implements t {
    private final Context context;

    public CookieInterceptor(Context context) {
        f_2.b(context, "context");
        this.context = context;
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        f_2.b(chain, "chain");
        ab originalResponse = chain.a(chain.a());
        String authKey = this.context.getString(AppResources.Strings.auth_key);
        f_2.a((Object) authKey, "authKey");
        CharSequence authKeyChars = (CharSequence) authKey;
        // If the auth_key resource is empty, no cookie is looked for or stored.
        if (authKeyChars.length() > 0) {
            CharSequence charSequence = authKeyChars;
            List<String> setCookieHeaders = originalResponse.a("Set-Cookie");
            f_2.a(setCookieHeaders, "originalResponse.headers(\"Set-Cookie\")");
            if (!((Collection) setCookieHeaders).isEmpty()) {
                // Store the auth cookie value of the first Set-Cookie header that mentions the auth key
                for (String header : originalResponse.a("Set-Cookie")) {
                    f_2.a((Object) header, "header");
                    if (d.g.f_2.a((CharSequence) header, charSequence, false, 2, null)) {
                        // The value is saved under authKey itself, so a later response with a
                        // matching header overwrites it.
                        CacheUtils.companion.saveCache(this.context, authKey, d.g.f_2.a(d.g.f_2.a(header, "; Path=/", "", false, 4, null), authKey + '=', "", false, 4, null));
                        break;
                    }
                }
            }
        }
        // The response is always returned as received, whether or not a cookie was saved.
        f_2.a(originalResponse, "originalResponse");
        return originalResponse;
    }
}
