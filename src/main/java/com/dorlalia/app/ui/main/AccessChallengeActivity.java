/*
 * Shows a three-tab challenge screen. Once the header stub is inflated, the view pager and tab
 * layout get three ChallengeTabFragment pages with titles and icons, a target percentage is
 * written into the header, and count badges are placed over two tabs. Badges are floating views
 * added to the tab layout's parent and positioned after layout has given them sizes. tabBadges
 * maps a tab position to its badge's text view, so a later showBadge only updates the count, and
 * hideBadge or selecting the tab hides it. Exceptions while placing a badge are swallowed.
 */
package com.dorlalia.app.ui.main;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.base.BaseActivity;
import com.dorlalia.app.ui.login.StyledTextBuilder;
import com.dorlalia.app.ui.module.dorlalia.ChallengeTabFragment;
import com.dorlalia.app.util2.StringUtils;
import com.dorlalia.app.util2.TabUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccessChallengeActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Keyed by tab position and filled only inside the layout callback, so an entry exists only
     * once the badge has been created and attached.
     */
    private HashMap<Integer, TextView> tabBadges = new HashMap<>();

    private void onBackClick(View view){
        finish();
    }

    /**
     * Writes "80" followed by a "%" drawn at half the text size.
     */
    private void showTargetPercent(){
        TextView textView = (TextView) findViewById(R.id.tv_target_reach_percent);
        StyledTextBuilder builder = new StyledTextBuilder();
        builder.append("80");
        RelativeSizeSpan span = new RelativeSizeSpan(0.5f);
        builder.append("%", span);

        textView.setText(builder.build());

    }

    /**
     * If a badge for this position already exists, only its count changes; otherwise creation
     * waits for the tab layout's next global layout, when its width and position are known.
     */
    public void showBadge(int position, int count){
        try {
            TextView badgeView = tabBadges.get(position);
            if(badgeView != null){
                StringUtils.setBadgeCount(tabBadges.get(position), count);
                return;
            }
            tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the badge is created only once per call;
                    // below API 16 the older method name is used because the newer one is not
                    // available there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }else{
                        tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Inflated without a parent; it is then added to the tab layout's parent
                    // rather than to the tab layout.
                    View badgeView = LayoutInflater.from(AccessChallengeActivity.this)
                            .inflate(R.layout.tab_item_badge, null, false);

                    // Tapping the badge hides the text view stored for this position.
                    badgeView.setOnClickListener(view -> hideBadge(position));


                    // Read here, after the tab layout has been laid out, because a view's width is
                    // 0 before its first layout.
                    int tabWidth = tabLayout.getWidth();
                    ViewGroup parent = (ViewGroup)(tabLayout.getParent());
                    parent.addView(badgeView);

                    TextView badge;
                    badge =  (TextView) badgeView.findViewById(R.id.tab_badge);
                    StringUtils.setBadgeCount(badge, count);
                    AccessChallengeActivity.this.tabBadges.put(position, badge);

                    // A second layout wait is needed because the badge's own width and height are
                    // known only after it has been measured in its new parent.
                    badgeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                badgeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }else{
                                badgeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            // Puts the badge's right edge at the end of this tab's third of the
                            // tab layout: with a width of 900, position 1 gives 900 × 2/3 = 600,
                            // so a 40-pixel badge starts at x + 560. Vertically it is centred on
                            // the tab layout's top edge. The divisor 3 matches the three tabs
                            // built in setupViews.
                            badgeView.setTranslationX(tabLayout.getX() + tabWidth * ((position + 1) * 1f / 3) - badgeView.getWidth());
                            badgeView.setTranslationY(tabLayout.getY() - badgeView.getHeight() / 2);
                        }
                    });

                }
            });

        }catch (Exception ignored){}
    }

    /**
     * Hides only the stored text view for the position; a position with no badge yet is ignored.
     */
    public void hideBadge(int position){
        try {
            TextView text = tabBadges.get(position);
            if(text != null){
                text.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.base_layout_with_rounded_header_viewpager;
    }

    @Override
    protected void setupViews() {
        // The header layout is set on the stub, and inflation plus all tab setup is posted so it
        // runs after the current message has been handled.
        ViewStub stub = (ViewStub) findViewById(R.id.view_stub_header);
        stub.setLayoutResource(R.layout.view_extend_header_access_challenge_layout);
        stub.post(new Runnable() {
            @Override
            public void run() {
                // The pager and tab layout are looked up only after inflation, and showBadge and
                // hideBadge depend on tabLayout being set here.
                stub.inflate();

                viewPager = (ViewPager) findViewById(R.id.view_pager);
                tabLayout = (TabLayout) findViewById(R.id.tab_layout);
                // The fragment, title and icon lists are matched by index, so all three must keep
                // the same order: upcoming, past, goal.
                List<Fragment> fragmentList = new ArrayList<>();
                fragmentList.add(ChallengeTabFragment.newInstance());
                fragmentList.add(ChallengeTabFragment.newInstance());
                fragmentList.add(ChallengeTabFragment.newInstance());

                List<String> titles = new ArrayList<>();
                titles.add(getString(R.string.upcoming));
                titles.add(getString(R.string.past));
                titles.add(getString(R.string.goal));

                List<Drawable> icons = new ArrayList<>();
                icons.add(getResources().getDrawable(R.drawable.ic_calendar_18));
                icons.add(getResources().getDrawable(R.drawable.ic_calendar_clock));
                icons.add(getResources().getDrawable(R.drawable.ic_target));

                TabUtils.setupViewPagerTabs(AccessChallengeActivity.this, viewPager, tabLayout, fragmentList, titles, icons);

                showTargetPercent();

                // Badge counts 1 and 2 go on the second and third tabs; the first tab gets none.
                showBadge(1, 1);
                showBadge(2, 2);

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Selecting a tab hides its badge; only visibility changes, so the entry
                        // stays in tabBadges and a later showBadge for that position just sets the
                        // count.
                        hideBadge(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });


    }

    @Override
    protected void onToolbarReady() {
        // The back arrow on the left closes the activity; the filter icon on the right gets no
        // listener here.
        toolbarLayout.setLeftAction(R.drawable.ic_back);
        toolbarLayout.setRightAction(R.drawable.ic_filter);
        toolbarLayout.setLeftActionClickListener(view -> onBackClick(view));
    }

}
