/*
 * Sends the "delete_credit_cards" request and pulls a single message string out of the response's
 * "meta" object with org.json. No model class is built.
 */
package com.dorlalia.app.request;

import android.content.Context;

import org.json.JSONObject;

import app.http.RequestBuilder;

public class DeleteCreditCardsRequest extends RequestBuilder {
    public DeleteCreditCardsRequest(Context context) {
        super(context, "delete_credit_cards");
    }

    /**
     * For {"meta":{"message":"ok"}} this returns "ok". A body without "meta" returns null.
     */
    public String parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                JSONObject jsonObject = new JSONObject(content);
                // If "meta" exists but is not an object or has no "message" string, getString or
                // getJSONObject throws a JSONException, which is caught and printed, and the
                // method returns null.
                if(jsonObject.has("meta"))
                    return jsonObject.getJSONObject("meta").getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object parse(String content) {
        return parseResponse(content);
    }
}
