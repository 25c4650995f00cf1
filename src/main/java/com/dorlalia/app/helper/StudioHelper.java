/*
 * Studio helpers: classifying a studio from its first category, finding and comparing studios by
 * id, opening the studio detail screen, and toggling a studio's favorite state on the server.
 * toggleFavorite shows a spinner on the heart view and calls the add or delete request according
 * to studio.favorited. The matching callback restores the icon and reports the outcome. On success
 * it also flips the flag and broadcasts the studio under sessionChangedStateAlt.
 */
package com.dorlalia.app.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.animation.BounceAnimations;
import app.http.ResponseCallback;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.module.dorlalia.studio.DorlaLiaStudioDetailActivity;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class StudioHelper {

    /**
     * Only the first category is examined. A lowercased code starting with "b" (the beauty
     * categories, B01 to B08) gives 2; any other case, including an exception, gives 1.
     */
    public static int getStudioType(Studio studio) {
        int type = 0;
        if (studio != null) {
            try {
                if (ListUtils.isNotEmpty(studio.categories)) {
                    String categoryCode = studio.categories.get(0).code.toLowerCase();
                    if (categoryCode.startsWith("b")) {
                        return 2;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // On reaching this point, type is still 0, so the result is 1.
        if (type == 0) return 1;
        return type;
    }

    /**
     * Linear search that returns the first position whose studioId equals the given id, or -1 for
     * a null id, a null list or no match.
     */
    public static int indexOfStudio(String studioId, List<Studio> data) {
        if (studioId != null && data != null) {
            for (int i = 0; i < data.size(); i++) {
                if (studioId.equals(data.get(i).studioId)) return i;
            }
        }

        return -1;
    }

    public static void openStudio(Context context, Studio studio) {
        if (studio != null) {
            Intent intent = new Intent(context, DorlaLiaStudioDetailActivity.class);
            intent.putExtra("MODEL", studio);
            context.startActivity(intent);
        }
    }

    /**
     * A null id starts nothing, unlike SessionHelper.openSessionById.
     */
    public static void openStudioById(Context context, String studioId) {
        if (studioId != null) {
            Intent intent = new Intent(context, DorlaLiaStudioDetailActivity.class);
            intent.putExtra("ID", studioId);
            context.startActivity(intent);
        }
    }

    public static void toggleFavorite(BaseActivity context, ImageView favoriteView, Studio studio, final ResponseCallback<Boolean> handler) {
        if (studio != null) {

            if (favoriteView != null) {
                // The cast requires spinner_ios to be an AnimationDrawable; the image is cleared
                // so that only the spinner shows while the request runs.
                favoriteView.setBackgroundResource(R.drawable.spinner_ios);
                ((AnimationDrawable) favoriteView.getBackground()).start();
                favoriteView.setImageDrawable(null);
            }

            // The current flag picks the request: a favorited studio is removed, any other is
            // added.
            if (studio.favorited) {
                ApiRequests.deleteFavoriteStudio(context, studio.studioId, (message, errorMessage) -> {
                    onFavoriteRemoved(favoriteView, context, handler, studio, message, errorMessage);
                });
            } else {
                ApiRequests.addFavoriteStudio(context, studio.studioId, (message, errorMessage) -> {
                    onFavoriteAdded(favoriteView, context, handler, studio, message, errorMessage);
                });
            }


        } else {
            // A null studio gets the log-in message instead of a request.
            context.showMessageRes(4, R.string.you_need_log_in);
        }
    }

    private static void onFavoriteAdded(ImageView favoriteView, BaseActivity context, ResponseCallback<Boolean> handler, Studio studio, String message, String errorMessage) {
        if (favoriteView != null) {
            // The heart icon is restored for every outcome, before the error or success handling.
            favoriteView.setBackground(null);
            favoriteView.setImageResource(R.drawable.ic_heart_white_selector);
        }

        if (errorMessage != null) {
            context.showError(errorMessage);
        } else {
            if (favoriteView != null) {
                // The bounce plays for any response without an error, even when message is null.
                BounceAnimations.companion.bounce(favoriteView);
            }

            // Success requires a non-null message; handler is then called without a null check, so
            // callers must pass one.
            if (message != null) {
                context.showMessageRes(2, R.string.favorite_add_success);
                handler.onResponse(true, errorMessage);
                studio.favorited = true;

                Intent broadcast = new Intent();
                broadcast.setAction(AppBroadcastManager.sessionChangedStateAlt);
                broadcast.putExtra("MODEL", studio);
                AppBroadcastManager.getInstance(context).sendBroadcast(broadcast);
            }
        }
    }

    private static void onFavoriteRemoved(ImageView favoriteView, BaseActivity context, ResponseCallback<Boolean> handler, Studio studio, String message, String errorMessage) {
        if (favoriteView != null) {
            favoriteView.setBackground(null);
            favoriteView.setImageResource(R.drawable.ic_heart_white_selector);
        }
        if (errorMessage != null) {
            context.showError(errorMessage);
        } else {
            if (message != null) {
                // Removal shows the server's message, whereas adding shows the fixed
                // favorite_add_success string.
                context.showMessage(2, message);
                handler.onResponse(false, errorMessage);
                // The flag is flipped after the handler runs, so the handler still sees the old
                // favorited value on studio.
                studio.favorited = false;

                Intent broadcast = new Intent();
                broadcast.setAction(AppBroadcastManager.sessionChangedStateAlt);
                broadcast.putExtra("MODEL", studio);
                AppBroadcastManager.getInstance(context).sendBroadcast(broadcast);
            }
        }
    }

    public static boolean isSameStudio(Studio a, Studio b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;

        // Same rule as SessionHelper.isSameSession, applied to studioId: two empty ids match, and
        // one empty id against a set one does not.
        if (TextUtils.isEmpty(a.studioId) && TextUtils.isEmpty(b.studioId)) {
            return true;
        }

        if (!TextUtils.isEmpty(a.studioId) && !TextUtils.isEmpty(b.studioId)) {
            try {
                return a.studioId.equals(b.studioId);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        return false;
    }
}
