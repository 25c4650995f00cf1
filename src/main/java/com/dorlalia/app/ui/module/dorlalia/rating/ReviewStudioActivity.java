/*
 * Hosts a single ShopReviewFragment under a toolbar titled with the see-review string, showing
 * reviews for the model passed in the "MODEL" extra.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.model.Studio;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.ui.module.dorlalia.SessionListFragment;
import com.dorlalia.app.util2.FragmentUtil;
import com.dorlalia.app.util2.ViewUtils;

public class ReviewStudioActivity extends ThemedActivity {

    private ShopReviewFragment reviewFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_toolbar_with_fragment;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());

        Resources resources = getResources();
        View toolbarLayout = findViewById(R.id.toolbar);
        // The toolbar's top padding grows by the status bar height so its content sits below the
        // translucent bar.
        ViewUtils.setViewPadding(toolbarLayout, toolbarLayout.getPaddingStart(),
                toolbarLayout.getPaddingTop() + ViewUtils.getStatusBarHeight(resources),
                toolbarLayout.getPaddingEnd(), toolbarLayout.getPaddingBottom());

        // The fragment is created with no studio. The bundle set below replaces its arguments, so
        // it receives the list-only action and the forwarded "MODEL" extra instead.
        reviewFragment = ShopReviewFragment.newInstance((Studio) null);

        Bundle bundle = new Bundle();
        bundle.putString("ACTION", SessionListFragment.SHOW_LIST_ONLY_ACTION);
        bundle.putParcelable("MODEL", getIntent().getParcelableExtra("MODEL"));

        reviewFragment.setArguments(bundle);

        FragmentUtil.showFragmentWithAnimation(getSupportFragmentManager(),
                reviewFragment, false, false);
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        // The back action and the title are applied here, once the base class has the toolbar
        // ready; back just closes this screen.
        toolbarLayout.setLeftActionClickListener(v -> onBackClick(v));
        toolbarLayout.setTitle(R.string.see_review);
    }

    private void onBackClick(View view) {
        finish();
    }

}
