/*
 * Builds the tabbed activity screen with Upcoming, Past and Goal pages in a ViewPager with a
 * TabLayout. initViews pads the header by the status bar height and sets the stub's layout. It
 * then posts initTabs, so the inflation and tab setup run after the current pass of the view's
 * message queue. initTabs builds three parallel lists of fragments, titles and icons, matched by
 * index, and passes them to TabUtils.
 */
package com.dorlalia.app.ui.main.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseFragment;
import com.dorlalia.app.util2.TabUtils;
import com.dorlalia.app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TabsFragment extends BaseFragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    public static TabsFragment newInstance() {
        TabsFragment result = new TabsFragment();
        result.setArguments(new Bundle());
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        View headerLayout = rootView.findViewById(R.id.icl_header);
        // Adds the status bar height to the existing top padding so the header content sits below
        // the status bar.
        ViewUtils.setViewPadding(headerLayout, headerLayout.getPaddingStart(),
                ViewUtils.getStatusBarHeight(getResources())  + headerLayout.getPaddingTop(), headerLayout.getPaddingEnd(), headerLayout.getPaddingBottom());
        ViewStub layoutHeaderStub = (ViewStub) rootView.findViewById(R.id.view_stub_header);
        layoutHeaderStub.setLayoutResource(R.layout.view_extend_header_tab_activity_layout);
        layoutHeaderStub.post(() -> {
            initTabs(layoutHeaderStub);
        });
    }

    private void initTabs(ViewStub layoutHeaderStub) {
        // view_pager and tab_layout are looked up only after this inflation, so the lookups must
        // not move above it.
        layoutHeaderStub.inflate();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(UpcomingFragment.newInstance());
        fragments.add(PastFragment.newInstance());
        fragments.add(GoalFragment.newInstance());

        List<String> titles = new ArrayList<>();
        titles.add( getString(R.string.upcoming));
        titles.add( getString(R.string.past));
        titles.add( getString(R.string.goal));

        List<Drawable> icons = new ArrayList<>();
        icons.add(getResources().getDrawable(R.drawable.ic_upcoming));
        icons.add(getResources().getDrawable(R.drawable.ic_history));
        icons.add(getResources().getDrawable(R.drawable.ic_goal));
        // The three lists must keep the same order and length, because tab i uses fragment i,
        // title i and icon i.
        TabUtils.setupViewPagerTabs(activity, viewPager, tabLayout, fragments, titles, icons);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.base_layout_with_rounded_header_viewpager;
    }

    @Override
    protected void onToolbarReady() {
        super.onToolbarReady();
        toolbarLayout.setTitle(R.string.tab_activity_toolbar_title);
    }
}
