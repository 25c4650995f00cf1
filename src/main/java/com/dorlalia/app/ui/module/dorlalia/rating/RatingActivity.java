/*
 * Collects a star rating, review text, optional photos and an incognito choice for a session and
 * its booking, then hands them to RatingConfirmActivity for sending. handleIntent reads both
 * models before setupViews fills the header and wires the widgets. The rating bar, next button,
 * content field, checkbox and photo adapter are kept in fields that goToConfirm reads later.
 * Photos come back from the image picker through onActivityResult, are compressed and added to
 * RatingPhotoAdapter, whose camera slot calls onAddPhotoClick. The confirm screen is started with
 * request code 111, and this screen closes when it answers -111 with the sent-review action.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.LanguageHelper;
import com.dorlalia.app.helper.UserSession;
import com.dorlalia.app.model.Booking;
import com.dorlalia.app.model.Review;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.receiver.AppBroadcastManager;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.custom.SpacingItemDecoration;
import com.dorlalia.app.util2.BitmapUtil;
import com.dorlalia.app.util2.CameraPermission;
import com.dorlalia.app.util2.DatePatterns;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.TimeUtils;
import com.dorlalia.app.util2.ViewUtils;
import com.dorlalia.category.CategoryResources;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.joda.time.DateTime;

public class RatingActivity extends ThemedActivity implements RatingPhotoAdapter.PhotoActionListener {

    /**
     * Session being rated and its booking, read from the "SESSION_MODEL" and "RESERVATION_MODEL"
     * extras; goToConfirm attaches the booking onto this same session object.
     */
    private Session sessionModel;
    private Booking reservationModel;

    private MaterialRatingBar ratingBar;
    private TextView nextButton;
    private EditText contentEdit;
    private RatingPhotoAdapter photoAdapter;
    private CheckBox incognitoCheckBox;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        sessionModel = intent.getParcelableExtra("SESSION_MODEL");
        reservationModel = intent.getParcelableExtra("RESERVATION_MODEL");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rating;
    }

    @Override
    protected void setupViews() {
        // All setup runs inside one try, so any exception is only printed and every view after the
        // failing step stays unset. For example, an empty category list makes categories.get(0)
        // throw.
        try {
            // setup dismiss keyboard when touching outside EditText
            ViewUtils.setupKeyboardDismiss(this, findViewById(R.id.ln_container));

            contentEdit = findViewById(R.id.edit_content);

            // set text and background for Wejoy
            if (serviceTypeId == 2) {
                getWindow().setBackgroundDrawableResource(R.drawable.rating_activity_wejoy_background);

                contentEdit.setHint(R.string.rating_edit_review_spa_hint);
            } else {
                contentEdit.setHint(R.string.rating_edit_review_studio_hint);
            }

            // Without both models only the hint and background are applied, and the rating bar,
            // next button, photo grid and checkbox are never bound.
            if (sessionModel == null || reservationModel == null) {
                return;
            }

            // The icon comes from the first category's code, so the course needs at least one
            // category.
            CategoryResources categoryResources = new CategoryResources(this,
                    sessionModel.course.categories.get(0).code);
            ImageUtils.loadImage(this, categoryResources.getCircleIcon(),
                    (ImageView) findViewById(R.id.iv_icon));

            TextView titleText = findViewById(R.id.tv_title);
            titleText.setText(sessionModel.name);

            if (sessionModel.studio != null) {
                TextView descriptionText = findViewById(R.id.tv_description);
                descriptionText.setText(sessionModel.studio.name);
            }

            DateTime startDatetime = new DateTime(sessionModel.startAt);
            DateTime endDatetime = new DateTime(sessionModel.endAt);

            String datetime = startDatetime.toString(DatePatterns.TIME_WEEKDAY_DATE,
                    LanguageHelper.getLocale());
            // The minute count from TimeUtils.convertTime plus the minutes suffix fills the
            // duration_string template, and it is shown on a second line under the formatted start
            // time.
            String duration = getString(R.string.duration_string,
                    TimeUtils.convertTime(startDatetime.toDate(),
                            endDatetime.toDate(), TimeUnit.MINUTES)
                            + getString(R.string.minutes));

            TextView timeText = findViewById(R.id.tv_time);
            timeText.setText(datetime + "\n" + duration);

            ratingBar = findViewById(R.id.rating_bar);
            // Next is enabled only while the rating is above zero, so clearing the stars disables
            // it again. nextButton is looked up just below, and this listener only runs on later
            // rating changes.
            ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                    nextButton.setEnabled(isRatingSet(rating));
                }
            });

            nextButton = findViewById(R.id.tv_next);
            nextButton.setOnClickListener(this);

            RecyclerView recyclerView = findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(contentView.getContext(), 3));

            // 5 dp is converted to pixels for the grid gaps: at a density of 2.0 this gives 10 px,
            // and the int cast drops any fraction. The three columns match the adapter's three
            // fixed slots.
            int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    recyclerView.getContext().getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new SpacingItemDecoration(3, spacing, false));

            // Starts with no list, so getPhotos returns null until the first photo is added.
            photoAdapter = new RatingPhotoAdapter(this, null);
            recyclerView.setAdapter(photoAdapter);

            incognitoCheckBox = findViewById(R.id.checkbox);
        } catch (Exception e) {
            e.printStackTrace();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are handled first: ImageUtils calls onPhotoReturned with the chosen file.
        // The confirm-screen check below is separate.
        ImageUtils.handleImagePickerResult(this, requestCode, resultCode, data,
                imageFile -> onPhotoReturned(imageFile));

        // 111 is the request code goToConfirm uses, and RatingConfirmActivity returns -111 with
        // the sent-review action after a successful post, so this screen then closes too. Leaving
        // the confirm screen with back returns neither value, and this screen stays open.
        if (requestCode == 111
                && resultCode == -111
                && data != null
                && AppBroadcastManager.sentReview.equals(data.getAction())) {
            finish();
        }
    }

    private void onPhotoReturned(File imageFile) {
        Log.d(className, "onPhotosReturned: imageFile size = " + imageFile.length());
        // Sizes are logged before and after compression. The compressed file, not the picked one,
        // goes to the adapter and later to the upload.
        File resizedFile = BitmapUtil.compressImageFile(this, imageFile);

        if (resizedFile != null) {
            Log.d(className, "onPhotosReturned: imageFile new size = " + resizedFile.length());
        }

        photoAdapter.addPhoto(resizedFile);
    }

    private boolean isRatingSet(float rating) {
        return (rating > 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.tv_next) {
            goToConfirm();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 2 the picker is reopened only when results came back and the camera
        // permission is now held. A refusal does nothing.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && CameraPermission.hasCameraPermission((Context) this)) {
                // permission was granted
                ImageUtils.openImagePicker(this);
            }
        }
    }

    /**
     * Setting review.session.booking writes into sessionModel itself, because review.session is
     * that same object. The float rating is truncated, so 3.5 becomes 3. The photo list travels as
     * a Serializable extra and is null when no photo was added.
     */
    private void goToConfirm() {
        Review review = new Review();
        review.session = sessionModel;
        review.session.booking = reservationModel;
        review.content = contentEdit.getText().toString();
        review.user = UserSession.getCurrentUser();
        review.createdAt = new DateTime().toString();
        review.rating = (int) ratingBar.getRating();
        review.incognito = incognitoCheckBox.isChecked();
        review.flagged = true;

        Intent intent = new Intent(this, RatingConfirmActivity.class);
        intent.putExtra("MODEL", review);
        intent.putExtra("MODEL_ARRAY_LIST", (Serializable) photoAdapter.getPhotos());

        startActivityForResult(intent, 111);
    }

    @Override
    public void onAddPhotoClick() {
        ImageUtils.openImagePicker(this);
    }
}
