/*
 * Shows the beauty goal add layout; the only behaviour set up here is the toolbar back action,
 * which finishes the activity.
 */
package com.dorlalia.app.ui.main.activity;

import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;

public class BeautyGoalAddActivity extends BaseActivity {

    private void onBackClick(View v){
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_beauty_goal_add;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        // Called after super so the base toolbar setup runs first.
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }
}
