/*
 * Serves a list of fragments with matching titles to a ViewPager through FragmentPagerAdapter.
 * Pages and titles are matched by index, so titles needs at least as many entries as fragments. If
 * it has fewer, getPageTitle throws for the extra pages.
 */
package com.dorlalia.app.ui.module.dorlalia;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SessionPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public SessionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Both lists are copied into the adapter's own lists, so later changes to the arguments are
     * not seen.
     */
    public void setFragmentsAndTitles(List<Fragment> fragments, List<String> titles) {
        this.fragments.clear();
        this.titles.clear();
        this.fragments.addAll(fragments);
        this.titles.addAll(titles);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
