package com.dorlalia.app.model;

import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.base.BaseModel;

/**
 * A membership order. url is the payment page the app opens after placing the order.
 */
public class Order extends BaseModel {
    @SerializedName("id")
    public String id;

    @SerializedName("membership_name")
    public String membershipName;

    /**
     * A number string, parsed with Double.parseDouble.
     */
    @SerializedName("value")
    public String value;

    /**
     * "atm", "credit" or "tokenization".
     */
    @SerializedName("payment_method")
    public String paymentMethod;

    @SerializedName("status")
    public String status;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("url")
    public String url;
}
