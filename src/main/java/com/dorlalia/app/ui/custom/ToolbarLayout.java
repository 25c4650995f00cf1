/*
 * Toolbar view that inflates a layout with a title, a search field and left and right icon
 * buttons, configured from XML attributes. When showSearch is on, the search field replaces the
 * title. Each action icon gets a tint list, semi-transparent white while pressed and the theme's
 * colorButtonToolbar otherwise, and is made INVISIBLE when no drawable is set. The buttons start
 * with no click handler, and callers set handlers later through the listener setters.
 */
package com.dorlalia.app.ui.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppResources;
import com.dorlalia.app.R;

public class ToolbarLayout extends RelativeLayout {

    private View toolbarView;
    /**
     * Public and assigned in updateSearchVisibility, so it stays null for an instance created
     * without attributes.
     */
    public EditTextClearAble searchEditText;
    private CharSequence title;
    private Drawable leftAction;
    private Drawable rightAction;
    private boolean showSearch;

    public ToolbarLayout(Context context) {
        super(context);
        this.initAttributes(context, null);
    }

    public ToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initAttributes(context, attrs);
    }

    public ToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Everything happens only when attrs is non-null. Without attributes, toolbarView stays
        // null and the action and listener setters throw.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.ToolbarLayout, 0, 0);
            try {
                // inflate with a root attaches the layout and returns that root, so toolbarView is
                // this layout itself.
                toolbarView = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_layout, this);

                title = a.getText(0);
                leftAction = a.getDrawable(1);
                rightAction = a.getDrawable(2);
                showSearch = a.getBoolean(3, false);

                // showSearch is read just above, before updateTitle uses it. The null listeners
                // start both buttons with no click handler.
                this.updateTitle();
                this.updateSearchVisibility();
                this.setLeftAction(leftAction);
                this.setLeftActionClickListener(null);
                this.setRightAction(rightAction);
                this.setRightActionClickListener(null);

            } finally {
                a.recycle();
            }
        }
    }

    private void updateSearchVisibility() {
        // Looked up again on every call and stored in the public field.
        searchEditText = findViewById(R.id.edt_toolbar_search);
        searchEditText.setVisibility(this.showSearch ? View.VISIBLE : View.GONE);
    }

    private void updateTitle() {
        TextView titleTextView = findViewById(R.id.tv_toolbar_title);

        // In search mode the stored title is kept but not shown, and it reappears when search is
        // off and updateTitle runs again.
        if (showSearch) {
            titleTextView.setVisibility(GONE);
        } else {
            titleTextView.setVisibility(VISIBLE);
            titleTextView.setText(title);
        }

    }

    public Drawable getLeftActionDrawable() {
        return leftAction;
    }

    public ImageView getLeftButtonImageView() {
        return this.toolbarView.findViewById(R.id.iv_toolbar_left);
    }

    public ImageView getRightButtonImageView() {
        return this.toolbarView.findViewById(R.id.iv_toolbar_right);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setLeftAction(int resId) {
        this.setLeftAction(getResources().getDrawable(resId));
    }

    public void setLeftAction(Drawable leftAction) {
        // The theme tint is applied on every call, because this setter has no untinted path.
        setLeftActionNotTheme(leftAction);
    }

    public void setLeftActionClickListener(OnClickListener clickListener) {
        this.toolbarView.findViewById(R.id.iv_toolbar_left).setOnClickListener(clickListener);
    }

    public void setLeftActionNotTheme(Drawable leftAction) {
        // Get theme's button color (end color)
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        // resolveAttribute with resolveRefs true follows references, so data holds the final
        // colour value when the attribute resolves to a colour.
        theme.resolveAttribute(R.attr.colorButtonToolbar, typedValue, true);
        @ColorInt int endColor = typedValue.data;

        // Apply the color state list with generated colors
        @ColorInt int startColor = ColorUtils.setAlphaComponent(Color.WHITE, 153);
        // Pressed is listed first because ColorStateList uses the first entry that matches, and
        // the empty set matches every state; in the other order the pressed colour would never
        // show.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{},
        };
        int[] colors = new int[]{
                startColor,
                endColor,
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        this.leftAction = leftAction;

        ImageView leftActionImageView = this.toolbarView.findViewById(R.id.iv_toolbar_left);
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
        // drawable.
        leftActionImageView.setVisibility(this.leftAction == null ? INVISIBLE : VISIBLE);
        leftActionImageView.setImageTintList(colorStateList);
        leftActionImageView.setImageDrawable(this.leftAction);
    }

    public void setRightAction(int resId) {
        this.setRightAction(getResources().getDrawable(resId));
    }

    public void setRightAction(Drawable RightAction) {
        setRightActionNotTheme(RightAction);
    }

    public void setRightActionClickListener(OnClickListener clickListener) {
        this.toolbarView.findViewById(R.id.iv_toolbar_right).setOnClickListener(clickListener);
    }

    /**
     * Same tint and visibility rules as setLeftActionNotTheme, applied to iv_toolbar_right.
     */
    public void setRightActionNotTheme(Drawable rightAction) {
        // Get theme's button color (end color)
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getContext().getTheme();
        theme.resolveAttribute(R.attr.colorButtonToolbar, typedValue, true);
        @ColorInt int endColor = typedValue.data;

        // Apply the color state list with generated colors
        @ColorInt int startColor = ColorUtils.setAlphaComponent(Color.WHITE, 153);
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{},
        };
        int[] colors = new int[]{
                startColor,
                endColor,
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        this.rightAction = rightAction;

        ImageView rightActionImageView = this.toolbarView.findViewById(R.id.iv_toolbar_right);
        rightActionImageView.setVisibility(this.rightAction == null ? INVISIBLE : VISIBLE);
        rightActionImageView.setImageTintList(colorStateList);
        rightActionImageView.setImageDrawable(this.rightAction);
    }

    public void setRightVisibility(int visibility) {
        // Sets visibility directly; the next setRightAction call recomputes it from the drawable.
        this.toolbarView.findViewById(R.id.iv_toolbar_right).setVisibility(visibility);
    }

    public void setShowSearch(boolean showSearch) {
        // Does not rerun updateTitle, so the title's visibility follows the new flag only at the
        // next setTitle call.
        this.showSearch = showSearch;
        this.updateSearchVisibility();
    }

    public void setTitle(int resId) {
        // Resolved with getText, keeping any styled spans, then shown through updateTitle unless
        // search mode hides it.
        this.title = getResources().getText(resId);
        this.updateTitle();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        this.updateTitle();
    }
}
