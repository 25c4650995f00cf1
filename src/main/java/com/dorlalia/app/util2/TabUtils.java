/*
 * Wires a ViewPager of fragments to a TabLayout, giving each tab a shared custom layout and its
 * own icon.
 */
package com.dorlalia.app.util2;

import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dorlalia.app.R;
import com.dorlalia.app.ui.module.dorlalia.SessionPagerAdapter;

import java.util.List;

public class TabUtils {

    public static void setupViewPagerTabs(AppCompatActivity activity, ViewPager viewPager, TabLayout tabLayout, List<Fragment> fragments, List<String> titles, List<Drawable> icons) {
        try {
            // Linking first lets the TabLayout rebuild its tabs when the adapter is set below, so
            // the loop finds one tab per page.
            tabLayout.setupWithViewPager(viewPager);

            SessionPagerAdapter mAdapter = new SessionPagerAdapter(activity.getSupportFragmentManager());
            mAdapter.setFragmentsAndTitles(fragments, titles);

            viewPager.setAdapter(mAdapter);

            // Keep all pages in memory
            viewPager.setOffscreenPageLimit(fragments.size());

            // titles and icons need at least as many entries as fragments; a shorter list throws,
            // the catch prints it, and the remaining tabs keep the default look.
            for (int i=0; i < fragments.size(); i++) {
                tabLayout.getTabAt(i).setCustomView(R.layout.tab_layout_tab_custom_layout);
                tabLayout.getTabAt(i).setIcon(icons.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
