/*
 * Lists the request kinds the HTTP layer knows, and pairs each one with a lookup name and the
 * Content-Type its body uses. Apart from GET, the plain verb sends a form-encoded body, a Data
 * suffix sends multipart and a Json suffix sends JSON. fromName turns a lookup name back into a
 * constant.
 */
package app.http;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum HttpMethod {
    GET("get", ""),
    /**
     * The form-encoded, multipart and JSON types repeat in that same order for POST, PUT, PATCH
     * and DELETE.
     */
    POST("post", "application/x-www-form-urlencoded"),
    POST_DATA("postData", "multipart/form-data"),
    POST_JSON("postJson", "application/json"),
    PUT("put", "application/x-www-form-urlencoded"),
    PUT_DATA("putData", "multipart/form-data"),
    PUT_JSON("putJson", "application/json"),
    PATCH("patch", "application/x-www-form-urlencoded"),
    PATCH_DATA("patchData", "multipart/form-data"),
    PATCH_JSON("patchJson", "application/json"),
    DELETE("delete", "application/x-www-form-urlencoded"),
    DELETE_DATA("deleteData", "multipart/form-data"),
    DELETE_JSON("deleteJson", "application/json");

    public static final Companion companion = new Companion(null);
    private final String contentType;
    private final String name;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Compares id with each name using equals, so matching is exact and case-sensitive. For
         * example, fromName("putJson") returns PUT_JSON, but fromName("PUT") matches none of the
         * names. Every constant except GET is tested, in declaration order.
         */
        public final HttpMethod fromName(String id) {
            Intrinsics.checkParameterIsNotNull(id, "id");
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.POST.getName())) {
                return HttpMethod.POST;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.POST_DATA.getName())) {
                return HttpMethod.POST_DATA;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.POST_JSON.getName())) {
                return HttpMethod.POST_JSON;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.PUT.getName())) {
                return HttpMethod.PUT;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.PUT_DATA.getName())) {
                return HttpMethod.PUT_DATA;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.PUT_JSON.getName())) {
                return HttpMethod.PUT_JSON;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.PATCH.getName())) {
                return HttpMethod.PATCH;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.PATCH_DATA.getName())) {
                return HttpMethod.PATCH_DATA;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.PATCH_JSON.getName())) {
                return HttpMethod.PATCH_JSON;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.DELETE.getName())) {
                return HttpMethod.DELETE;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.DELETE_DATA.getName())) {
                return HttpMethod.DELETE_DATA;
            }
            if (Intrinsics.areEqual((Object) id, (Object) HttpMethod.DELETE_JSON.getName())) {
                return HttpMethod.DELETE_JSON;
            }
            // Anything left unmatched falls back to GET, including "get" itself and unknown names,
            // so this never returns null. A misspelled name therefore yields GET, not an error.
            return HttpMethod.GET;
        }
    }

    /**
     * Names must stay unique across constants, because fromName returns the first constant whose
     * name matches.
     */
    HttpMethod(String name, String contentType) {
        this.name = name;
        this.contentType = contentType;
    }

    public final String getName() {
        return this.name;
    }

    public final String getContentType() {
        return this.contentType;
    }
}
