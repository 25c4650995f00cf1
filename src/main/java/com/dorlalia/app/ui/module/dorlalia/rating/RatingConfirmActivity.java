/*
 * Previews the review built by RatingActivity and, on confirm, posts it with its photos as a
 * multipart request. handleIntent reads the Review from the "MODEL" extra, setupViews adds the
 * photo files from "MODEL_ARRAY_LIST" and binds the preview, and the next button calls
 * submitReview. handleResponse processes the server reply on the UI thread. On success it
 * broadcasts the sent-review action, returns result -111 to the caller and closes.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.config.AppConfig;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.request.ApiRequests;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.util2.ListUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.http.MultipartRequest;
import app.net.upload.FileUploadParams;

public class RatingConfirmActivity extends ThemedActivity {

    /**
     * Shared by the preview, the upload and the response handling; null if the launching intent
     * carried no "MODEL".
     */
    Review review;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        review = intent.getParcelableExtra("MODEL");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rating_confirm;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());

        Resources resources = getResources();
        View toolbarLayout = findViewById(R.id.toolbar);
        // Because the status bar is made translucent, the toolbar's top padding grows by the
        // status bar height so its content sits below the bar.
        ViewUtils.setViewPadding(toolbarLayout, toolbarLayout.getPaddingStart(),
                toolbarLayout.getPaddingTop() + ViewUtils.getStatusBarHeight(resources),
                toolbarLayout.getPaddingEnd(), toolbarLayout.getPaddingBottom());

        // Without a review the screen closes at once and no click listener is set.
        if (review == null) {
            finish();
        } else {
            // A serviceTypeId of 2 puts the WEJOY product name into the warning text; any other
            // value uses DORLALIA.
            ProductTypes.ProductType productType = (serviceTypeId == 2)
                    ? ProductTypes.ProductType.WEJOY
                    : ProductTypes.ProductType.DORLALIA;
            TextView warningText = findViewById(R.id.tv_warning);
            warningText.setText(getString(R.string.rating_confirm_warning, productType.getName()));

            ReviewAdapter.ReviewViewHolder reviewViewHolder = new ReviewAdapter.ReviewViewHolder(findViewById(R.id.icl_item_review));

            // The files arrive as a separate Serializable extra. Storing them on review before
            // bind lets the preview and the later upload use the same list.
            List<File> imageFiles = (List<File>) getIntent().getSerializableExtra("MODEL_ARRAY_LIST");
            review.imageFiles = imageFiles;
            reviewViewHolder.bind(review.session, review);

            findViewById(R.id.tv_next).setOnClickListener(this);
        }
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbarLayout.setLeftActionClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tv_next) {
            submitReview();
        }
    }

    private void submitReview() {
        // Checks run in this order: network (which shows an error), then the current user, then
        // the login identifier, and the last two return silently. The progress dialog appears only
        // after all three pass, so no early return leaves it open.
        if (!app.AppConfig.companion.isNetworkAvailable(this)) {
            showErrorRes(R.string.error_network);
            return;
        }

        if (UserSession.getCurrentUser() == null) {
            return;
        }

        if (TextUtils.isEmpty(UserSession.getLoginIdentifier())) {
            return;
        }

        showProgressDialog();

        // With no images an empty array is posted. Otherwise each file becomes one part under the
        // repeated key "images[]", named after the file.
        FileUploadParams[] params = new FileUploadParams[0];
        if (ListUtils.isNotEmpty(review.imageFiles)) {
            params = new FileUploadParams[review.imageFiles.size()];

            for (int i = 0; i < params.length; i++) {
                File file = review.imageFiles.get(i);

                FileUploadParams param = new FileUploadParams()
                        .setKey("images[]")
                        .setName(file.getName())
                        .setFile(file);

                params[i] = param;
            }
        }

        // The login identifier is sent as the bearer token. The reservation id comes from the
        // booking RatingActivity attached to the session, and rating and incognito go as strings
        // such as "4" and "true".
        new MultipartRequest(this, AppConfig.getBaseUrl() + "/v2/reviews")
                .addHeader("Accept", "application/json")
                .addHeader("Accept-Language", ApiRequests.getLanguageCode())
                .addHeader("Authorization", "Bearer " + UserSession.getLoginIdentifier())
                .addParam("review[reservation_id]", review.session.booking.bookingId)
                .addParam("review[rating]", String.valueOf(review.rating))
                .addParam("review[content]", review.content)
                .addParam("review[incognito]", String.valueOf(review.incognito))
                .setCallback(response -> handleResponse(response))
                .post(params);
    }

    private void handleResponse(String _response) {
        // All handling is posted to the UI thread, since it hides the dialog, shows errors and
        // finishes the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();

                // A null or blank body only hides the progress, and the screen stays open for
                // another try.
                if (_response == null || _response.trim().length() == 0) {
                    return;
                }

                String modelData = _response;

                // The payload parsed into Review is the "data" member when present, otherwise the
                // whole body.
                try {
                    JSONObject obj = new JSONObject(_response);

                    if (TextUtils.isEmpty("data")) {
                        modelData = _response;
                    } else if (obj.has("data")) {
                        modelData = obj.get("data").toString();
                    }

                    String message = null;
                    Review model = null;

                    // Only the first entry of "errors" is read, and its "detail" is shown and
                    // stops the flow. If that entry has no "detail", the response is still treated
                    // as a possible success.
                    if (obj.has("errors")) {
                        JSONArray errorArray = obj.getJSONArray("errors");
                        if (errorArray.length() > 0) {
                            JSONObject errorObj = errorArray.getJSONObject(0);
                            if (errorObj.has("detail")) {
                                // get message
                                message = errorObj.getString("detail");
                            }
                        }
                    }

                    if (message != null) {
                        // failure
                        showError(message);
                        return;
                    }

                    if (modelData != null && modelData.trim().length() > 0) {
                        Gson gson = app.AppConfig.companion.getOrCreateGson();

                        if (gson != null) {
                            model = gson.fromJson(modelData, Review.class);
                        }
                    }

                    // success
                    if (model != null) {
                        Intent intent = getIntent();
                        intent.setAction(AppBroadcastManager.sentReview);
                        intent.putExtra("ID", review.session.sessionId);

                        // send broadcast
                        AppBroadcastManager.getInstance(RatingConfirmActivity.this).sendBroadcast(intent);

                        setResult(-111, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
