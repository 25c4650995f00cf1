/*
 * Turns a raw response string into a TaggedValue that pairs the body to pass on with an error
 * message. A body that starts with '{' is parsed as JSON. If a message key was given and is
 * present, that key's value replaces the body, and the detail of the first entry of an errors
 * array becomes the message. Any other body, whether null, blank or not starting with '{', gives a
 * null value and the localized connection-failure string.
 */
package com.dorlalia.app.parser;

import android.text.TextUtils;

import com.dorlalia.app.MyApplication;
import com.dorlalia.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.TaggedValue;
import app.http.ValueLoader;

/**
 * JSON response custom parser
 */

public class JsonResponseParser implements ValueLoader<String> {

    private final String tag = "CustomParser";

    /**
     * Optional key whose value replaces the whole body; when it is null or empty, the body is
     * passed on as received.
     */
    private String messageKey = null;

    public JsonResponseParser() {
    }

    public JsonResponseParser(String msgKey) {
        this.messageKey = msgKey;
    }

    @Override
    public TaggedValue<String> load(String originalValue) {
        // extract error message attached to original response
        String errMsg = null;
        try {
            // The '{' check runs on the untrimmed string, so a body with whitespace before '{'
            // goes to the failure branch.
            if (originalValue != null && originalValue.trim().length() > 0 &&
                    originalValue.startsWith("{")) {
                try {
                    JSONObject jOriginal = new JSONObject(originalValue);
                    if (!TextUtils.isEmpty(messageKey) && jOriginal.has(messageKey)) {
                        originalValue = jOriginal.get(messageKey).toString();
                    }
                    if (jOriginal.has("errors")) {
                        JSONArray errorList = jOriginal.getJSONArray("errors");
                        if (jOriginal.length() > 0) {
                            JSONObject error;
                            if ((error = errorList.getJSONObject(0)).has("detail")) {
                                errMsg = error.getString("detail");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This line is also reached after a caught parse exception, so the value is
                // whatever was assigned by then and errMsg may still be null.
                return new TaggedValue<>(originalValue, errMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only input that did not look like a JSON object, or an exception thrown outside the
        // inner try, gets here.
        try {
            // invalidate original value
            return new TaggedValue<>(null, MyApplication.getInstance().getString(R.string.server_connection_failed));
        } catch (Exception e) {
            // If looking up the localized string throws, both the value and the message are null.
            e.printStackTrace();
            return new TaggedValue<>(null, null);
        }
    }

}
