/*
 * Keeps a clear icon in the right-hand compound drawable slot only while the field holds text, and
 * empties the field when a tap ends over that icon. init loads and sizes the icon and sets its
 * first state. It then attaches a TextChangeWatcher whose callback re-runs updateClearIcon, so the
 * icon follows the text.
 */
package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear icon at its end while it holds text; tapping the icon empties the field.
 */
public class EditTextClearAble extends AppCompatEditText {

    private Drawable clearDrawable;

    public EditTextClearAble(Context context) {
        super(context);
        init(context);
    }

    public EditTextClearAble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTextClearAble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // The icon is a square as tall as the text, so 42 px text gives 42x42 bounds.
        // setCompoundDrawables needs bounds already set, and onTouchEvent uses this width as the
        // hit area.
        clearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
        addTextChangedListener(new TextChangeWatcher(this, (field, input) -> updateClearIcon()));
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable end = TextUtils.isEmpty(getText()) ? null : clearDrawable;
        // The left, top and bottom drawables (indexes 0, 1 and 3) are kept as they are; only the
        // right slot, index 2, toggles.
        setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap that ends on the icon (the right edge, inside the padding) clears the text.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
