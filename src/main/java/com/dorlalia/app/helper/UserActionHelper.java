/*
 * Toggles a review's favorite state on the server by sending the negation of review.favorited,
 * then passes the review returned by the request to the handler.
 */
package com.dorlalia.app.helper;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;

import app.http.ResponseCallback;

public class UserActionHelper {

    public static void toggleFavorite(BaseActivity context, Review review, final ResponseCallback<Review> handler) {
        if (review != null) {
            // The progress dialog shown here is hidden in onToggleResult for every response,
            // whether it is an error or a success.
            context.showProgressDialog();

            ApiRequests.setReviewFavorited(context, review.reviewId, !review.favorited, (studio, apiException) -> {
                onToggleResult(context, handler, studio, apiException);
            });
        } else {
            context.showMessageRes(4, R.string.you_need_log_in);
        }
    }

    /**
     * handler is called only when there is no error and a review came back, and it is not checked
     * for null, so callers must pass one.
     */
    private static void onToggleResult(BaseActivity context, ResponseCallback<Review> handler, Review studio, String apiException) {
        context.hideProgress();
        if (apiException != null) {
            context.showError(apiException);
        } else if (studio != null) {
            handler.onResponse(studio, apiException);
        }
    }
}
