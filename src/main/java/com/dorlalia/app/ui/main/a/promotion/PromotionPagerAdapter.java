/*
 * Feeds a ViewPager with one PromotionFragment per MediaItem and rebuilds every page when setItems
 * is called. The shared listener is handed to each fragment it creates.
 */
package com.dorlalia.app.ui.main.a.promotion;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;

import java.util.ArrayList;
import java.util.List;

public class PromotionPagerAdapter extends FragmentPagerAdapter {
    private List<PromotionFragment> fragments;
    private OnArticleClickListener listener;
    /**
     * Offset added to every item id. It grows by the old page count on each setItems, so new
     * fragments get ids not used before and FragmentPagerAdapter, which looks fragments up by item
     * id, creates them instead of reusing old ones. Example: three pages use ids 0 to 2; setItems
     * with two items then raises baseId to 3 and gives ids 3 and 4.
     */
    private long baseId;
    public PromotionPagerAdapter(FragmentManager fm, List<MediaItem> items,OnArticleClickListener listener) {
        super(fm);
        this.listener=listener;
        fragments=new ArrayList<>();
        setItems(items);
    }

    @Override
    public Fragment getItem(int i) {
        return getFragment(i);
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        // Fragments dropped by setItems are no longer in the list and report POSITION_NONE, so the
        // pager removes them.
        return index >= 0 ? index : POSITION_NONE;
    }

    public void setItems(List<MediaItem> items){
        baseId += fragments.size();
        fragments.clear();
        if(items!=null){
            for (int i = 0; i < items.size(); i++) {
                PromotionFragment fragment=PromotionFragment.newInstance(items.get(i),i);
                // Each fragment gets the listener held when setItems runs.
                fragment.setListener(listener);
                fragments.add(fragment);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments==null?0:fragments.size();
    }

    public PromotionFragment getFragment(int position){
        return fragments.get(position);
    }
}
