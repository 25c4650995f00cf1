/*
 * Shows all reviews for a session in two swiping tabs: course reviews in a ReviewFragment and
 * studio reviews in a ShopReviewFragment. Both fragments are built from the Session in the "MODEL"
 * extra. setupViews pads the header below the translucent status bar and then calls setupTabs,
 * which hands the fragments, titles and icons to TabUtils.
 */
package com.dorlalia.app.ui.module.dorlalia.rating;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ProductTypes;
import com.dorlalia.app.model.Session;
import com.dorlalia.app.ui.base.ThemedActivity;
import com.dorlalia.app.util2.TabUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ReviewAllActivity extends ThemedActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private ReviewFragment serviceReviewsFragment;
    private ShopReviewFragment studioReviewsFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_review_all;
    }

    @Override
    protected void setupViews() {
        ViewUtils.setTranslucentStatusBar(getWindow());

        Resources resources = getResources();
        View toolbarLayout = findViewById(R.id.icl_header);
        // The header's top padding grows by the status bar height so it is not drawn under the
        // translucent bar.
        ViewUtils.setViewPadding(toolbarLayout, toolbarLayout.getPaddingStart(),
                toolbarLayout.getPaddingTop() + ViewUtils.getStatusBarHeight(resources),
                toolbarLayout.getPaddingEnd(), toolbarLayout.getPaddingBottom());

        setupTabs();
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();

        toolbarLayout.setLeftActionClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void setupTabs() {
        // Without a session no pager or tabs are set up, and the screen shows only its header.
        Session session = getIntent().getParcelableExtra("MODEL");

        if (session != null) {
            viewPager = findViewById(R.id.view_pager);
            tabLayout = findViewById(R.id.tab_layout);

            List<Fragment> fragments = new ArrayList<>();
            serviceReviewsFragment = ReviewFragment.newInstance(
                    session.course);
            studioReviewsFragment = ShopReviewFragment.newInstance(session.studio);

            fragments.add(serviceReviewsFragment);
            fragments.add(studioReviewsFragment);

            List<String> titles = new ArrayList<>();
            // Titles follow ProductTypes.DEFAULT_TYPE_ID, not this activity's serviceTypeId. When
            // it is 2 the service and spa titles are used, otherwise the session and studio
            // titles, in the same order as the fragments.
            if (ProductTypes.DEFAULT_TYPE_ID == 2) {
                titles.add(getString(R.string.see_review_service_title));
                titles.add(getString(R.string.see_review_spa_title));
            } else {
                titles.add(getString(R.string.see_review_session_title));
                titles.add(getString(R.string.see_review_studio_title));
            }

            // Each tab gets the same star icon, in the same order as the fragments and titles.
            List<Drawable> drawables = new ArrayList<>();
            drawables.add(getResources().getDrawable(R.drawable.ic_star));
            drawables.add(getResources().getDrawable(R.drawable.ic_star));

            TabUtils.setupViewPagerTabs(this, viewPager, tabLayout,
                    fragments, titles, drawables);
        }
    }

}
