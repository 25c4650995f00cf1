/*
 * Spinner dialog with an optional message line; its content view must hold a TextView tv_message
 * and an ImageView iv_spinner whose background is an AnimationDrawable, or the lookups and casts
 * here fail.
 */
package com.dorlalia.app.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;

public class LoadingDialog extends Dialog {


    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public void showMessage(CharSequence message) {
        findViewById(R.id.tv_message).setVisibility(View.VISIBLE);
        TextView tvMessage = (TextView) findViewById(R.id.tv_message);
        // A null or empty message hides the text view, leaving only the spinner.
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.invalidate();
        } else {
            tvMessage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, gained or lost; start() has no effect while the animation is
        // already running.
        ImageView imageView = (ImageView) findViewById(R.id.iv_spinner);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
}
