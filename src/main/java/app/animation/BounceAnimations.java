/*
 * Plays a one-shot bounce on a view: the companion loads the bounce animation resource, gives it a
 * damped-oscillation interpolator, and starts it on the view right away.
 */
package app.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.AppResources;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BounceAnimations {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void bounce(View view) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), AppResources.Anims.bounce);
            // Amplitude 0.2 and frequency 20 give a fast decay with quick wobbles before the view
            // settles.
            BounceInterpolator interpolator = new BounceInterpolator(0.2d, 20.0d);
            Intrinsics.checkExpressionValueIsNotNull(animation, "anim");
            // This runs after loading, so this interpolator replaces any interpolator the resource
            // declares.
            animation.setInterpolator((Interpolator) interpolator);
            view.startAnimation(animation);
        }
    }
}
