/*
 * Inflates its own layout into this FrameLayout in every constructor and keeps the title and
 * message views. Because of that, both setters work as soon as the view exists. Both setters take
 * string resource ids.
 */
package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlalia.app.R;

/**
 * Empty-state view shown in place of a list with nothing in it: a title and, once set, a message
 * under it.
 */
public class NoDataLayout extends FrameLayout {

    private TextView titleView;
    private TextView messageView;

    public NoDataLayout(Context context) {
        super(context);
        init(context);
    }

    public NoDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoDataLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.no_data_layout, this);
        titleView = findViewById(R.id.tv_no_data_title);
        messageView = findViewById(R.id.tv_no_data_message);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * This class makes the message view visible here and never hides it again, so once a message
     * is set it stays shown for the life of the view.
     */
    public void setMessage(int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
    }
}
