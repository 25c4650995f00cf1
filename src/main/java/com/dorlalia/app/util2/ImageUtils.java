/*
 * Helpers for turning drawables and resources into bitmaps, loading images into ImageViews through
 * Glide, and running the EasyImage camera-or-gallery pick flow. The loadImage overloads share
 * createRoundedDrawable, which wraps each bitmap Glide delivers so it shows circular or with
 * rounded corners, and resourceToBitmap, which renders the resource or placeholder for that
 * rounded path. URL loads go through resolveUrl first so relative paths get the base URL. Picking
 * takes two calls: openImagePicker from the activity, then handleImagePickerResult from its
 * onActivityResult, which hands the chosen file to an optional listener.
 */
package com.dorlalia.app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dorlalia.app.R;
import com.dorlalia.app.config.AppConfig;

import java.io.File;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ImageUtils {

    /**
     * Receives the file chosen or photographed in handleImagePickerResult.
     */
    public interface OnImagePickedListener {
        void onImagePicked(File file);
    }

    /**
     * Convert Resources to Bitmap with same width and height
     *
     * @param context   context
     * @param idDrawable resource id
     * @return bitmap
     */
    public static Bitmap resourceToBitmap(Context context, int idDrawable) {
        Drawable db = ContextCompat.getDrawable(context, idDrawable);
        // Before Lollipop the drawable is wrapped by DrawableCompat and mutated so the drawing
        // uses its own state instead of state shared with other users of the resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            db = DrawableCompat.wrap(db).mutate();
        }

        // The bitmap takes the drawable's intrinsic size, which must be positive; createBitmap
        // throws for drawables without one, such as plain colors.
        Bitmap bitmap = Bitmap.createBitmap(db.getIntrinsicWidth(), db.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        db.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        db.draw(canvas);

        return bitmap;
    }

    /**
     * Convert Drawable to Bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap rather than a copy, so changes to the
            // result show in the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Size comes from the bounds when they are set, else from the intrinsic size; a plain
        // color drawable with no bounds reports -1 and is clamped to a 1x1 bitmap below.
        int width = 1;
        if (!drawable.getBounds().isEmpty()) {
            width = drawable.getBounds().width();
        } else {
            width = drawable.getIntrinsicWidth();
        }
        int height = 1;
        if (!drawable.getBounds().isEmpty()) {
            height = drawable.getBounds().height();
        } else {
            height = drawable.getIntrinsicHeight();
        }

        if (width <= 0) width = 1;
        if (height <= 0) height = 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The drawable's bounds are reset to the bitmap's rectangle and stay that way after the
        // call.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Decode an image file at 1/8 of its size, or null when out of memory
     */
    public static Bitmap decodeSampledBitmap(File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 8 keeps every eighth pixel in each direction, so a 4000x3000 photo
            // decodes to 500x375 and needs 1/64 of the memory.
            options.inSampleSize = 8;
            // A file that can't be decoded also gives null, without an exception.
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Open the image picker, or request the CAMERA permission if it is not granted yet.
     */
    public static void openImagePicker(Activity activity) {
        // Without the permission only the request is made and the chooser isn't opened, so the
        // caller has to call again after a grant arrives with request code 2.
        if (CameraPermission.hasCameraPermission(activity)) {
            EasyImage.openChooserWithGallery(activity, activity.getString(R.string.choose_gallery_image_title), 0);
        } else {
            CameraPermission.requestCameraPermission(activity);
        }
    }

    /**
     * Call from the activity's onActivityResult; picker errors are ignored and a picked file
     * reaches the listener only when one is given.
     */
    public static void handleImagePickerResult(Activity activity, int requestCode, int resultCode, Intent data, @Nullable OnImagePickedListener listener) {
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
                if (listener != null) {
                    listener.onImagePicked(imageFile);
                }
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source, int type) {
                if (source == EasyImage.ImageSource.CAMERA) {
                    // Cancelled on camera: clean up the photo file
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(activity);
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }
        });
    }

    /**
     * Load Resources Image using Glide
     */
    public static void loadImage(Context context, int idDrawable, ImageView ivImage) {
        loadImage(context, idDrawable, ivImage, false, 0);
    }

    /**
     * Load Resources Image using Glide with advanced options
     */
    public static void loadImage(Context context, int idDrawable, ImageView ivImage, boolean setCircularBitmap, float radiusBitmap) {
        // A circular flag or any nonzero radius takes the rounded path; radius 0 with no circle
        // loads the resource directly.
        if (setCircularBitmap || radiusBitmap != 0) {
            Bitmap iconBitmap = resourceToBitmap(context, idDrawable);

            // The rounded resource is passed to Glide as the model, and each delivered bitmap is
            // rounded again in setResource with the same settings before it reaches the view.
            Glide.with(context)
                    .asBitmap()
                    .load(createRoundedDrawable(context, iconBitmap, setCircularBitmap, radiusBitmap))
                    .into(new BitmapImageViewTarget(ivImage) {
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            ivImage.setImageDrawable(createRoundedDrawable(context, bitmap, setCircularBitmap, radiusBitmap));
                        }
                    });
        } else {
            Glide.with(context)
                    .load(idDrawable)
                    .into(ivImage);
        }
    }

    /**
     * Load Image using Glide
     */
    public static void loadImage(Context context, String url, ImageView ivImage) {
        loadImage(context, url, ivImage, false, 0);
    }

    /**
     * Load Image using Glide with advanced options
     */
    public static void loadImage(Context context, String url, ImageView ivImage, boolean setCircularBitmap, float radiusBitmap) {
        // A null view or empty URL returns without touching the view, so whatever it showed stays;
        // loadImageOrDefault covers the empty case with a default avatar.
        if (ivImage == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        String fullUrl = resolveUrl(url);

        if (setCircularBitmap || radiusBitmap != 0) {
            // The placeholder is rounded the same way, so the view keeps its shape while the
            // download runs.
            Bitmap iconBitmap = resourceToBitmap(context, R.drawable.img_placeholder);

            Glide.with(context)
                    .asBitmap()
                    .load(fullUrl)
                    .apply(RequestOptions.placeholderOf(createRoundedDrawable(context, iconBitmap, setCircularBitmap, radiusBitmap)))
                    .into(new BitmapImageViewTarget(ivImage){
                        @Override
                        protected void setResource(Bitmap bitmap) {
                            // Exceptions while wrapping or setting the bitmap are printed and not
                            // rethrown.
                            try {
                                ivImage.setImageDrawable(createRoundedDrawable(context, bitmap, setCircularBitmap, radiusBitmap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            Glide.with(context)
                    .load(fullUrl)
                    .apply(RequestOptions.placeholderOf(R.drawable.img_placeholder))
                    .into(ivImage);
        }
    }

    /**
     * Shows the default avatar at once for a null or empty URL, otherwise loads it with the usual
     * placeholder.
     */
    public static void loadImageOrDefault(Context context, String url, ImageView iv) {
        if (iv == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            iv.setImageResource(R.drawable.ic_avatar_default);
        } else {
            ImageUtils.loadImage(context, url, iv);
        }
    }

    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, boolean setCircularBitmap, float radiusBitmap) {
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);

        // Circular wins over the radius; otherwise the radius is in dp, so 8 at density 2.0 gives
        // a 16 px corner.
        if (setCircularBitmap) {
            roundedDrawable.setCircular(true);
        } else {
            roundedDrawable.setCornerRadius(TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusBitmap, context.getResources().getDisplayMetrics()));
        }

        return roundedDrawable;
    }

    /**
     * Get full url of an image: relative paths are prefixed with the base url
     */
    public static String resolveUrl(String url) {
        if (url == null) {
            return null;
        }

        // Any string starting with http, including https, is kept; others are appended to the base
        // URL as they are, with no slash added or removed.
        if (url.startsWith("http")) {
            return url;
        } else {
            return AppConfig.getBaseUrl() + url;
        }
    }

    public static Drawable createStateDrawable(Drawable drawable) {
        // Without a constant state no independent copy can be made, so the input comes back
        // unchanged, as it does on any exception below.
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }

        try {
            // The copy is mutated so the tint and alpha below change only the pressed image, not
            // the original or other drawables from the same resource.
            Drawable drawablePressed = drawable.getConstantState().newDrawable().mutate();

            ColorUtil.tintDrawableWithColor(drawablePressed, Color.WHITE);

            // Alpha 153 of 255 draws the white copy at 60 percent opacity.
            drawablePressed.setAlpha(153);

            // The builder adds pressed before enabled, so a pressed view shows the tinted copy and
            // an idle one the original.
            return new StateDrawableBuilder()
                    .setEnabledDrawable(drawable)
                    .setPressedDrawable(drawablePressed)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

}
