/*
 * Holds an inbox message filled by Gson from JSON; every field, including created_at, is kept as
 * raw text with no parsing here.
 */
package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * An inbox message. status is "unread" or "read" (see MessageTypes).
 */
public class Message extends BaseModel {
    @SerializedName("id")
    public String id;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("status")
    public String status;

    /**
     * The JSON key is "message_type", while the Java field is named type.
     */
    @SerializedName("message_type")
    public String type;

    @SerializedName("deep_link")
    public String deepLink;

    @SerializedName("created_at")
    public String createdAt;
}
