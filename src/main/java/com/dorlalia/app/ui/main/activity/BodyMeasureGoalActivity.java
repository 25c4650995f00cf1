/*
 * Body measurement goal screen: both add buttons open BodyMeasureGoalAddActivity, and the toolbar
 * back action finishes the screen.
 */
package com.dorlalia.app.ui.main.activity;

import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;

public class BodyMeasureGoalActivity extends BaseActivity {

    private void onBackClick(View v){
        finish();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_measure_goal;
    }

    @Override
    protected void setupViews() {
        // The activity itself is the click listener, and onClick picks the action by view id.
        findViewById(R.id.tv_add_have_data).setOnClickListener(this);
        findViewById(R.id.tv_add_no_data).setOnClickListener(this);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setLeftActionClickListener(this::onBackClick);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Both ids lead to the same add screen; other ids get only the base handling.
        switch (v.getId()){
            case R.id.tv_add_have_data:
            case R.id.tv_add_no_data:
                startScreen(BodyMeasureGoalAddActivity.class);
                break;
        }
    }
}
