/*
 * Shows the training goal layout and closes the screen when the toolbar's back action is tapped.
 */
package com.dorlalia.app.ui.main.activity;

import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;

public class TrainingGoalActivity extends BaseActivity {

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_training_goal;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        // The toolbar's left action finishes the activity without a result.
        this.toolbarLayout.setLeftActionClickListener(view -> onBackClick(view));
    }
}
