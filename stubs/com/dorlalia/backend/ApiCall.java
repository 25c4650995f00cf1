// Stands in for the app's backend (the real one can't be had): one request to the stand-in server, read the way the
// app sends it.
package com.dorlalia.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * A request as the handlers see it: the "$" path value, the query (values arrive unencoded, so
 * '+' stays '+' and only %XX is decoded), the JSON or multipart body, the caller's language and
 * the user of the Bearer token.
 */
public final class ApiCall {

    /** An error reply: the message is the detail text the app shows. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final RecordedRequest request;
    private final BackendState state;
    private final String pathValue;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final byte[] body;
    private JsonObject json;
    private Map<String, Part> form;
    private final java.util.List<Map.Entry<String, Part>> formParts = new java.util.ArrayList<>();

    ApiCall(RecordedRequest request, BackendState state, String pathValue, String rawQuery) {
        this.request = request;
        this.state = state;
        this.pathValue = pathValue;
        this.body = request.getBody().readByteArray();
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Decodes %XX sequences (as UTF-8) and nothing else: a '+' stays a '+'. */
    static String decode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length
                    && Character.digit(in[i + 1], 16) >= 0 && Character.digit(in[i + 2], 16) >= 0) {
                out.write(Character.digit(in[i + 1], 16) * 16 + Character.digit(in[i + 2], 16));
                i += 2;
            } else {
                out.write(in[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public BackendState state() {
        return state;
    }

    /** The value in the "$" segment of the path, e.g. the user id of /v2/users/$id. */
    public String pathValue() {
        return pathValue;
    }

    public String query(String key) {
        return query.get(key);
    }

    public String header(String name) {
        return request.getHeader(name);
    }

    /** "vi" or "en", from Accept-Language (the app sends its language code there). */
    public String locale() {
        String lang = header("Accept-Language");
        return lang != null && lang.trim().toLowerCase().startsWith("en") ? "en" : "vi";
    }

    /** The JSON body (an empty object when there is none). Unknown keys are simply not read. */
    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw error(400, "The request body is not valid JSON.", "Nội dung yêu cầu không phải JSON hợp lệ.");
                }
            }
        }
        return json;
    }

    /** A string in the JSON body, following the keys, e.g. text("otp_message", "address"); null if absent. */
    public String text(String... keys) {
        JsonElement e = json();
        for (String key : keys) {
            if (e == null || !e.isJsonObject()) return null;
            e = e.getAsJsonObject().get(key);
        }
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** The parts of a multipart/form-data body, by field name. */
    public Map<String, Part> form() {
        if (form != null) return form;
        form = new LinkedHashMap<>();
        String type = header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return form;
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps every byte to one char and back, so files survive the string handling.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = chunk.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = chunk.substring(0, headEnd);
            String content = chunk.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = null;
            String filename = null;
            String contentType = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                form.put(name, new Part(filename, contentType, content.getBytes(StandardCharsets.ISO_8859_1)));
                formParts.add(new java.util.AbstractMap.SimpleEntry<>(name, form.get(name)));
            }
        }
        return form;
    }

    /** Every part of the multipart body under the field name, in order (e.g. the files of "images[]"). */
    public java.util.List<Part> formParts(String name) {
        java.util.List<Part> parts = new java.util.ArrayList<>();
        form();
        for (Map.Entry<String, Part> e : formParts) {
            if (e.getKey().equals(name)) parts.add(e.getValue());
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /** The user of the Bearer token, or null for a missing, empty ("Bearer ") or unknown token. */
    public BackendState.User user() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer")) return null;
        return state.userForToken(auth.substring(6).trim());
    }

    public BackendState.User requireUser() {
        BackendState.User user = user();
        if (user == null) {
            throw error(401, "You need to sign in.", "Bạn cần đăng nhập.");
        }
        return user;
    }

    /** The signed-in user, who must be the one named by the path's "$id". */
    public BackendState.User requireSelf() {
        BackendState.User user = requireUser();
        if (!user.id.equals(pathValue)) {
            throw error(403, "You can only access your own account.", "Bạn chỉ có thể truy cập tài khoản của mình.");
        }
        return user;
    }

    /** Picks the text of the caller's language. */
    public String tr(String en, String vi) {
        return "en".equals(locale()) ? en : vi;
    }

    /** An error reply to throw, with its text in the caller's language. */
    public ApiError error(int status, String en, String vi) {
        return new ApiError(status, tr(en, vi));
    }
}
