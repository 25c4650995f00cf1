/*
 * Shows the goal page used as the third tab in TabsFragment. newInstance creates it with an empty
 * argument bundle, the ViewStubFragment base uses the layout from getLayoutId, and
 * setupFragmentViews only paints the root white.
 */
package com.dorlalia.app.ui.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.ViewStubFragment;

public class GoalFragment extends ViewStubFragment {

    public static GoalFragment newInstance() {
        GoalFragment imageDetailFragment = new GoalFragment();
        // An empty bundle makes getArguments return a non-null value.
        imageDetailFragment.setArguments(new Bundle());
        return imageDetailFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupFragmentViews(View rootView, Bundle savedInstanceState) {
        this.rootView.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_activity_goal;
    }

    @Override
    protected void initFragmentViews(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
