/*
 * Adds or removes a favorite review through one class, choosing the endpoint key in the
 * constructor and reading the reply as a Review with AppConfig's Gson.
 */
package com.dorlalia.app.request;

import android.content.Context;

import com.google.gson.Gson;
import app.AppConfig;
import app.http.RequestBuilder;
import com.dorlalia.app.model.Review;

public class FavoriteReviewRequest extends RequestBuilder {
    public FavoriteReviewRequest(Context context, boolean favorite) {
        // favorite == true sends "add_favorite_reviews" and false sends "delete_favorite_reviews".
        // The choice is fixed for the life of the instance.
        super(context, favorite ? "add_favorite_reviews" : "delete_favorite_reviews");
    }

    /**
     * Returns null for null or blank content, for a null Gson, or after printing an exception
     * thrown while decoding.
     */
    public Review parseResponse(String content) {
        try {
            if (content != null && content.trim().length() > 0) {
                Gson gson = AppConfig.companion.getOrCreateGson();
                if (gson != null)
                    return gson.fromJson(content, Review.class);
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
