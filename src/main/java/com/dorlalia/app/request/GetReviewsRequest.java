/*
 * Fetches reviews from get_reviews and turns the list response into Review objects through
 * GsonUtils. The constants are sort values, each written with a leading minus.
 */
package com.dorlalia.app.request;

import android.content.Context;

import java.util.List;

import app.http.RequestBuilder;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.util2.GsonUtils;

public class GetReviewsRequest extends RequestBuilder {
    /**
     * Unlike the other two sort keys, this one carries a reviews. prefix before the column.
     */
    public static String SORT_CREATED_AT_DESC = "-reviews.created_at";
    public static String SORT_FAVORITES_DESC = "-favorites_count";
    public static String SORT_RATING_DESC = "-rating";

    public GetReviewsRequest(Context ctx) {
        super(ctx, "get_reviews");
    }

    /**
     * Returns null rather than an empty list when the body is blank or the conversion fails.
     */
    public List<Review> parseSpec(String responseBody) {
        try {
            if (responseBody != null && responseBody.trim().length() > 0) {
                try {
                    return GsonUtils.fromJsonList(responseBody, Review.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns parseSpec's list as Object.
     */
    @Override
    public Object parse(String responseBody) {
        return parseSpec(responseBody);
    }
}
