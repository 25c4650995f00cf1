/*
 * Animation that drives a ProgressBar's progress linearly between two values as interpolated time
 * goes from 0 to 1.
 */
package com.dorlalia.app.ui.custom;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

public class ProgressBarAnimation extends Animation {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super();
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend truncated to int; for example from 20 to 80 at time 0.5 gives 50.
        float value = from + (to - from) * interpolatedTime;
        progressBar.setProgress((int) value);
    }

}
