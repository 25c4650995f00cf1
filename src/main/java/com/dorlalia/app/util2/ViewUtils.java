/*
 * View and window helpers for edge-to-edge layouts: reading the status bar height, sizing a top
 * bar under a transparent status bar, and hiding the soft keyboard on touches outside text fields.
 * applyStatusBarOffset waits for layout, then uses getStatusBarHeight and setMargins to size the
 * top bar and push content below the status bar.
 */
package com.dorlalia.app.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewUtils {

    public static int getStatusBarHeight(Resources resources){
        // Looks up the platform's status_bar_height dimension by name; identifier 0 means not
        // found, and then the height is 0.
        int resourceId = resources
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }

        return 0;
    }

    /**
     * Setup to hide the keyboard when user touch anywhere on the screen
     * @param view
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setupKeyboardDismiss(Activity activity, View view)
    {
        // Every view except an EditText gets the listener, replacing any touch listener it had, so
        // tapping a field still focuses it while touches elsewhere hide the keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener((v,event) -> onTouchHideKeyboard(activity, v, event));
        }

        //If a layout container, iterate over children
        if (view instanceof ViewGroup) {
            // Recursion covers the whole subtree, so one call on the root view after inflation is
            // enough.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupKeyboardDismiss(activity, innerView);
            }
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Only these four LayoutParams types get margins; any other type returns without
            // changes.
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).setMargins(left, top, right, bottom);
            } else if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).setMargins(left, top, right, bottom);
            } else if (params instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) params).setMargins(left, top, right, bottom);
            } else if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).setMargins(left, top, right, bottom);
            } else {
                return;
            }

            // Setting the params back makes the view lay out again with the new margins.
            view.setLayoutParams(params);
        }
    }

    private static boolean onTouchHideKeyboard(Activity activity, View v, MotionEvent event){

        KeyboardUtils.hideKeyboard(activity);
        // Returning false leaves the touch unconsumed, so the view's normal click and scroll
        // handling still runs.
        return false;
    }

    public static void setViewPadding(View view, int left, int top, int right, int bottom)
    {
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void applyStatusBarOffset(View statusBarView, View topbarWrapperLayout, View statusBarAffectedLayout, int topbarBackground){
        if (statusBarView == null) {
            return;
        }

        if (topbarWrapperLayout == null) {
            return;
        }

        // Waits for a layout pass because statusBarView reports height 0 before it is measured.
        statusBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                try {
                    // Removing the listener first makes this run once, since onGlobalLayout fires
                    // on every later layout too.
                    statusBarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    topbarWrapperLayout.setBackgroundResource(topbarBackground);

                    int statusBarHeight = ViewUtils.getStatusBarHeight(statusBarView.getContext().getResources());
                    // For example a 56 px statusBarView and a 24 px status bar give an 80 px
                    // wrapper; a null statusBarAffectedLayout is ignored by setMargins.
                    topbarWrapperLayout.getLayoutParams().height = statusBarView.getHeight() + statusBarHeight;

                    setMargins(statusBarAffectedLayout, 0, statusBarHeight, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void setTranslucentStatusBar(Window window) {
        // KitKat alone uses the translucent flag; from Lollipop on, the flag is cleared and the
        // status bar color set to transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // These flags lay content out behind the status bar; applyStatusBarOffset supplies the
            // matching top offset.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setWindowFlag(Window window, final int bits, boolean on) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        // OR sets the given bits and AND with the complement clears them; setAttributes makes the
        // window apply the change.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }

}
