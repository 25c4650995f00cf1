/*
 * Serves fragments straight from a list held by reference, with no copy made. The constructor's
 * list becomes the backing store, and addItems appends to it before notifying the pager.
 */
package com.dorlalia.app.ui.slide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of fragments to which more items can be appended.
 */
public class SlidePagerAdapter<T extends Fragment> extends FragmentStatePagerAdapter {
    private List<T> items = new ArrayList<>();
    public SlidePagerAdapter(FragmentManager fm, List<T> items) {
        super(fm);
        // The caller's list is kept as is, so addItems later grows that same list.
        this.items = items;
    }

    /**
     * Super is not called, so this adapter does not remove fragments from the FragmentManager when
     * they leave the page window.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // intentionally left empty
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, which
        // rebuilds the pages after addItems.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    public void addItems(List<T> items){
        // Covers a null list given to the constructor.
        if(this.items  == null){
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
