package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorlalia.app.R;

/**
 * Header row of a home section: the section title, and an action text ("See all") at the end
 * that is hidden while it is empty. Both can be given in the layout (android:title, actionText).
 */
public class SectionHeaderLayout extends FrameLayout {

    private TextView titleView;
    private TextView actionView;

    public SectionHeaderLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SectionHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SectionHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.section_header_layout, this);
        titleView = findViewById(R.id.tv_section_header_title);
        actionView = findViewById(R.id.tv_section_header_action);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderLayout);
        try {
            titleView.setText(a.getText(R.styleable.SectionHeaderLayout_android_title));
            setAction(a.getString(R.styleable.SectionHeaderLayout_actionText));
        } finally {
            a.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAction(int resId) {
        setAction(getResources().getString(resId));
    }

    public void setAction(String action) {
        actionView.setText(action);
        actionView.setVisibility(TextUtils.isEmpty(action) ? View.GONE : View.VISIBLE);
    }

    /**
     * Called when the action text is tapped; null removes the listener.
     */
    public void setOnClickAction(View.OnClickListener listener) {
        actionView.setOnClickListener(listener);
    }
}
