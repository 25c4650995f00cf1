/*
 * Places an order at send_order. OrderPayload nests an OrderDetails object under the order key, so
 * the body takes the shape {"order": {membership_id, payment_method, promo_code, card_id,
 * token_save}}. The reply is read into Order with the shared Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import app.AppConfig;
import app.http.RequestBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.model.base.BaseModel;

public class SendOrderRequest extends RequestBuilder {
    public SendOrderRequest(Context ctx) {
        super(ctx, "send_order");
    }

    /**
     * Returns null when the body is blank, Gson is missing or fromJson throws; the exception is
     * printed.
     */
    public Order parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                Gson client = AppConfig.companion.getOrCreateGson();
                if (client != null) {
                    return client.fromJson(responseBody, Order.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Order, or null, as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }

    public static class OrderPayload extends BaseModel {
        @SerializedName(value = "order")
        OrderDetails order;

        /**
         * Builds the nested details in one step; each argument passes straight through to
         * OrderDetails.
         */
        public OrderPayload(String sessionId, String payMethod, String promoCode, String cardId, boolean saveToken) {
            order = new OrderDetails(sessionId, payMethod, promoCode, cardId, saveToken);
        }
    }

    /**
     * Package-private and without a JsonBean base; it is serialized as the nested value inside
     * OrderPayload.
     */
    static class OrderDetails {
        @SerializedName(value = "membership_id")
        String membershipId;

        @SerializedName(value = "payment_method")
        String paymentMethod;

        @SerializedName(value = "promo_code")
        String promoCode;

        @SerializedName(value = "card_id")
        String cardId;

        /**
         * A primitive, so it can never be null and always holds true or false.
         */
        @SerializedName(value = "token_save")
        boolean tokenSave;

        public OrderDetails(String sessionId, String payMethod, String promoCode, String cardId, boolean saveToken) {
            // The sessionId argument is stored as the membership id and serialized under
            // membership_id.
            this.membershipId = sessionId;
            this.paymentMethod = payMethod;
            this.promoCode = promoCode;
            this.cardId = cardId;
            this.tokenSave = saveToken;
        }
    }
}
