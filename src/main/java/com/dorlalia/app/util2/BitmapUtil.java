/*
 * Shrinks large image files in place. compressImageFile checks the byte length of the file. For
 * files over the limit, decodeSampledBitmap loads a reduced bitmap whose pixel count is brought to
 * the limit, and rotateByExif turns it upright using the file's EXIF orientation. The result is
 * then written back over the same file as JPEG.
 */
package com.dorlalia.app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * maxSize is a pixel count: the result's width times height is brought to about maxSize while
     * keeping the aspect ratio. Returns null when the file cannot be opened.
     */
    private static Bitmap decodeSampledBitmap(Context context, File file, int maxSize) {

        Bitmap scaledBitmap;
        Uri uri = Uri.fromFile(file);
        InputStream input = null;

        try {
            //read image size first
            input = context.getContentResolver().openInputStream(uri);
            final BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();

            int scale = 1;
            // Finds the smallest scale for which the pixel count divided by the scale squared
            // drops to maxSize or below. For example, 4000x3000 is 12,000,000 pixels against
            // 1,048,576: 3 squared is 9, which is too small, while 4 squared is 16, so the loop
            // stops at 4.
            while (onlyBoundsOptions.outWidth * onlyBoundsOptions.outHeight * (1 / Math.pow(scale, 2)) > maxSize) {
                scale++;
            }

            input = context.getContentResolver().openInputStream(uri);
            if (scale > 1) {
                // Stepping back one scale keeps the sampled decode larger than the target, so the
                // exact resize below only ever shrinks. In the example, scale 3 is used.
                scale--;
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inSampleSize = scale;

                Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                // Picks y so that x times y equals maxSize and x/y equals width/height. For a 4:3
                // image and 1,048,576, y is about 886.8 and x about 1182.4, giving 1182x886.
                double y = Math.sqrt(maxSize / (((double) width) / height));
                double x = (y / height) * width;
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) x, (int) y, true);
                bitmap.recycle();
                System.gc();

            } else {
                // Scale 1 means the image already has at most maxSize pixels, so it is decoded at
                // full size.
                scaledBitmap = BitmapFactory.decodeStream(input);
            }
            input.close();

            return scaledBitmap;

        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Rotates by 90, 180 or 270 degrees as the EXIF orientation tag says, and uses an identity
     * matrix for any other tag value. If the EXIF data cannot be read, the input bitmap is
     * returned unchanged.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String imageFile) {

        try {
            ExifInterface exif = new ExifInterface(imageFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static File compressImageFile(Context context, File file) {
        try {
            File compressedFile = file;
            long length = compressedFile.length();
            // Files up to 1 MiB are returned untouched. The same number also serves as the pixel
            // target passed to the decoder.
            long maxByte = 1048576L;
            if (length > maxByte) {
                Bitmap bmp = decodeSampledBitmap(context, compressedFile, (int) maxByte);
                // EXIF is read while the file still holds the original image. The JPEG written
                // below comes from the bitmap alone, so the rotation has to be baked into the
                // pixels first.
                bmp = rotateByExif(bmp, file.getAbsolutePath());
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
            }
            // The returned File is the same object that was passed in, now holding the new content
            // if it was shrunk. Any exception yields null instead.
            return compressedFile;
        } catch (Exception e) {
            return null;
        }
    }

}
