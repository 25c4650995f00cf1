/*
 * Maps animation progress to a value that starts at 0, overshoots and swings around 1, then
 * settles there.
 */
package app.animation;

import android.view.animation.Interpolator;

public final class BounceInterpolator implements Interpolator {
    private double amplitude = 1.0d;
    private double frequency = 10.0d;

    public BounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    // Damped oscillation: 1 - e^(-t / amplitude) * cos(frequency * t)
    @Override
    public float getInterpolation(float time) {
        // With amplitude 0.2 and frequency 20, t=0 gives 1 - 1*1 = 0 and t=1 gives about 1 -
        // 0.0067*0.41, roughly 0.997.
        return (float) ((-1.0d * Math.pow(Math.E, -time / this.amplitude) * Math.cos(this.frequency * time)) + 1);
    }
}
