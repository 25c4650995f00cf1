// Stand-in for Blurry (jp.wasabeef.blurry.Blurry, jp.wasabeef:blurry): no served version fits this
// support-library build, so instead of a blurred snapshot of the captured view it puts a translucent
// white veil into the target image view.
package jp.wasabeef.blurry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Blurs what a view shows into an image view: {@code with(context).radius(r).sampling(s).async()
 * .capture(view).into(imageView)}. This stand-in draws no blur: the target gets a translucent white
 * veil, denser for a larger radius, and is cleared for radius 0.
 */
public class Blurry {

    /** Blurry's largest radius, and its default. */
    private static final int MAX_RADIUS = 25;

    private Blurry() {
    }

    public static Composer with(Context context) {
        return new Composer(context);
    }

    /**
     * Collects the blur options.
     */
    public static class Composer {

        private final Context context;
        private int radius = MAX_RADIUS;
        private int sampling = 1;
        private boolean async;

        public Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        /** Down-sampling factor; the veil does not depend on it. */
        public Composer sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        /** The veil is set at once, so asynchronous and synchronous work alike. */
        public Composer async() {
            this.async = true;
            return this;
        }

        /** The view whose content would be blurred. */
        public ImageComposer capture(View capture) {
            return new ImageComposer(capture, radius);
        }
    }

    /**
     * Puts the result into an image view.
     */
    public static class ImageComposer {

        private final View capture;
        private final int radius;

        public ImageComposer(View capture, int radius) {
            this.capture = capture;
            this.radius = radius;
        }

        /**
         * Radius 25 gives a veil of alpha 150 (about 60 %); radius 0 clears the image.
         */
        public void into(ImageView target) {
            int alpha = Math.min(MAX_RADIUS, Math.max(0, radius)) * 150 / MAX_RADIUS;
            target.setImageDrawable(alpha == 0 ? null : new ColorDrawable(Color.argb(alpha, 255, 255, 255)));
        }
    }
}
