/*
 * Sends the "get_orders" request and converts the JSON array in the reply into a list of Order
 * using GsonUtils. The parse override forwards to parseResponse.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.Order;
import com.dorlalia.app.util2.GsonUtils;

public class GetOrdersRequest extends RequestBuilder {
    public GetOrdersRequest(Context context) {
        super(context, "get_orders");
    }

    /**
     * Uses GsonUtils.fromJsonList with Order.class. It returns null for null or blank content, or
     * when parsing throws, after printing the exception.
     */
    public List<Order> parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(content, Order.class);
                }catch (Exception e){
                    e.printStackTrace();
                }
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
