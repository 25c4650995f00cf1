// Stands in for the app's backend (the real one can't be had): the replies of the stand-in server.
package com.dorlalia.backend;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A reply in the shape the app's JsonResponseParser reads: {"data":...,"meta":...} or, for an
 * error, {"errors":[{"detail":"..."}]} with no "data".
 */
public final class Reply {
    /** Writes a JsonNull as null, so {"user":null} reaches the app; absent fields are simply not added. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final int status;
    final String contentType;
    final byte[] bytes;

    private Reply(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Reply data(JsonElement data) {
        return data(data, null);
    }

    public static Reply data(JsonElement data, JsonObject meta) {
        JsonObject body = new JsonObject();
        body.add("data", data);
        if (meta != null) body.add("meta", meta);
        return json(200, body);
    }

    public static Reply error(int status, String detail) {
        JsonObject error = new JsonObject();
        error.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return json(status, body);
    }

    public static Reply json(int status, JsonObject body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply file(String contentType, byte[] bytes) {
        return new Reply(200, contentType, bytes);
    }
}
