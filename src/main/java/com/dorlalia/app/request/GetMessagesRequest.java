/*
 * Handles the message endpoints. The caller passes one of the three endpoint constants, and the
 * list response is turned into Message objects through GsonUtils. MessageIdsPayload packs a list
 * of ids into a single comma-separated string under message_ids.
 */
package com.dorlalia.app.request;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import app.http.RequestBuilder;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.Message;
import com.dorlalia.app.model.base.BaseModel;
import com.dorlalia.app.util2.GsonUtils;
import com.dorlalia.app.util2.ListUtils;

/**
 * Get user messages request
 */

public class GetMessagesRequest extends RequestBuilder {
    public static String ENDPOINT_GET_MESSAGES = "get_messages";
    public static String ENDPOINT_MARK_AS_READ = "mark_as_read_messages";
    public static String ENDPOINT_MARK_ALL_READ = "mark_all_read_messages";

    public GetMessagesRequest(Context ctx, String endpoint) {
        super(ctx, endpoint);
    }

    /**
     * Expects a body that GsonUtils.fromJsonList can read as a list of Message. Returns null, not
     * an empty list, for blank input or when the conversion throws.
     */
    public List<Message> parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(responseBody, Message.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    /**
     * Extends BaseModel, so it also carries the inherited tag and errorMessage fields.
     */
    public static class MessageIdsPayload extends BaseModel {
        @SerializedName(value = "message_ids")
        String messageIds;

        /**
         * Joins the ids in order, e.g. ["4","9"] gives "4,9"; a null or empty list leaves
         * messageIds null.
         */
        public MessageIdsPayload(List<String> ids){
            if(!ListUtils.isEmpty(ids)){
                messageIds = "";
                for (String id : ids) {
                    // The comma is added only once the string built so far is non-empty, so an
                    // empty leading id causes no comma: ["","7"] gives "7".
                    if(!TextUtils.isEmpty(messageIds)){
                        messageIds+=",";
                    }
                    messageIds+=id;
                }
            }
        }
    }
}
