/*
 * Maps integer values onto the width between the paddings, inset by one thumb radius on each side
 * so a thumb at either end is fully drawn. On ACTION_DOWN a thumb is picked. Each later move or
 * release passes its x through trackTouch, which snaps it to a step with xToValue and clamps it
 * through the same setters code uses. pressedThumb is the state shared between touch events.
 * notifyListener fires either once on release or on each step that changes the range.
 */
package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorlalia.app.R;

/**
 * Horizontal bar with two thumbs that pick a range [min, max] out of the range values, in whole
 * steps. Dragging a thumb reports the range to the listener when it is let go, or on every step
 * with setNotifyWhileDragging(true). Setting the values from code reports nothing.
 */
public class RangeSeekBar extends View {

    /**
     * Told the selected range after the user moved a thumb.
     */
    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSeekBar bar, Number min, Number max);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are in pixels, from 12 dp and 4 dp; at density 2 they are 24 and 8.
     */
    private final float thumbRadius;
    private final float lineHeight;

    private int absoluteMin = 0;
    private int absoluteMax = 100;
    private int step = 1;
    private int selectedMin = absoluteMin;
    private int selectedMax = absoluteMax;

    private boolean notifyWhileDragging;
    private OnRangeChangeListener listener;

    // The thumb being dragged: 0 none, 1 min, 2 max.
    private int pressedThumb;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    /**
     * Sets the bounds and the step, and selects the whole range.
     */
    public void setRangeValues(int min, int max, int step) {
        // The selection is reset to the full range, so any earlier selected values are lost; call
        // the selected-value setters after this one.
        this.absoluteMin = min;
        this.absoluteMax = max;
        this.step = step;
        this.selectedMin = min;
        this.selectedMax = max;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Kept within the range values and not above the selected max.
     */
    public void setSelectedMinValue(int value) {
        // Example with range 0..100 and selectedMax 60: value 80 gives 60 and value -5 gives 0.
        // The value is not snapped to a step here.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    /**
     * Kept within the range values and not below the selected min.
     */
    public void setSelectedMaxValue(int value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public Number getSelectedMinValue() {
        return selectedMin;
    }

    public Number getSelectedMaxValue() {
        return selectedMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one thumb diameter plus the vertical padding, so a 48 px thumb with 8 px
        // padding on each side gives 64. The width takes the size from the parent's spec.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        int activeColor = isEnabled()
                ? ContextCompat.getColor(getContext(), R.color.colorPrimaryDorlaLia) : Color.GRAY;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, centerY - lineHeight / 2, right, centerY + lineHeight / 2, paint);
        paint.setColor(activeColor);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        for (float x : new float[]{minX, maxX}) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            // Each thumb is a white disc with a coloured ring. The radius is reduced by half the
            // line height so that the stroke, centred on the edge, stays inside thumbRadius.
            canvas.drawCircle(x, centerY, thumbRadius - lineHeight / 2, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineHeight / 2);
            paint.setColor(activeColor);
            canvas.drawCircle(x, centerY, thumbRadius - lineHeight / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb moves; when both sit at the top end, the min one does.
                float toMin = Math.abs(event.getX() - valueToX(selectedMin));
                float toMax = Math.abs(event.getX() - valueToX(selectedMax));
                // At the top end only the min thumb can move (downwards), so choosing it keeps the
                // thumbs from sticking together. Any other tie goes to the max thumb.
                if (toMin < toMax || (toMin == toMax && selectedMin == absoluteMax)) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture while a thumb is held.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) {
                    trackTouch(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != 0) {
                    trackTouch(event.getX());
                    pressedThumb = 0;
                    setPressed(false);
                    // While dragging with notifyWhileDragging, each change was reported already.
                    if (!notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;
        }
        // Other actions, such as pointer events whose action value carries index bits, fall
        // through to View's default handling.
        return super.onTouchEvent(event);
    }

    private void trackTouch(float x) {
        int value = xToValue(x);
        int oldMin = selectedMin;
        int oldMax = selectedMax;
        if (pressedThumb == 1) {
            setSelectedMinValue(value);
        } else {
            setSelectedMaxValue(value);
        }
        // Comparing against the old pair sends one call for each changed step, not one for each
        // move event.
        if (notifyWhileDragging && (oldMin != selectedMin || oldMax != selectedMax)) {
            notifyListener();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(this, selectedMin, selectedMax);
        }
    }

    private float valueToX(int value) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // When max is at or below min there is no span to divide by, so every value maps to the
        // left end.
        if (absoluteMax <= absoluteMin) {
            return left;
        }
        // Example: no padding, width 248 px and thumbRadius 24 give left 24 and a span of 200;
        // value 25 in 0..100 maps to 24 + 200 * 25 / 100 = 74.
        return left + width * (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
    }

    // Rounds to the nearest whole step from the range's start.
    private int xToValue(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        if (width <= 0) {
            return absoluteMin;
        }
        // An x beyond either end of the track is clamped to that end before scaling.
        float fraction = Math.max(0f, Math.min(1f, (x - left) / width));
        float raw = absoluteMin + fraction * (absoluteMax - absoluteMin);
        // Example: range 0..100, step 10 and fraction 0.34 give raw 34, which is 3.4 steps,
        // rounded to 3, giving 30. With range 0..95 and step 10, 9.5 steps round to 10, and the
        // result of 100 is capped at 95.
        int steps = Math.round((raw - absoluteMin) / step);
        return Math.min(absoluteMax, absoluteMin + steps * step);
    }
}
