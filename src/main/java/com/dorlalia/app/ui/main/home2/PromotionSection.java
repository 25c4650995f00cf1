/*
 * Shows promotion slides in a swipeable pager with previous and next buttons on the home feed.
 * Binding hands the group's slides to the holder. The holder keeps one pager adapter, built at
 * creation from the enclosing section's activity and listener, and hides the item when there are
 * no slides. Unlike the other article sections it has no header link.
 */
package com.dorlalia.app.ui.main.home2;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.model.HomeFeed.ArticleGroup;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;
import com.dorlalia.app.ui.main.a.promotion.PromotionPagerAdapter;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class PromotionSection extends BaseSectionItem<PromotionSection.PromotionViewHolder, IHeader> {

    AppCompatActivity activity;

    ArticleGroup item;

    OnArticleClickListener listener;

    public PromotionSection(AppCompatActivity activity, ArticleGroup item, OnArticleClickListener listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_home_promotion;
    }

    @Override
    public PromotionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PromotionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PromotionViewHolder holder, int position, List<Object> payloads) {
        // A null group passes null to the holder instead of slides.
        List<MediaItem> st = item == null ? null : item.slides;
        holder.setItems(st);

    }

    public class PromotionViewHolder extends SectionViewHolder {

        ViewPager pager = (ViewPager) itemView.findViewById(R.id.view_pager_promotion);

        PromotionPagerAdapter adapter;


        public PromotionViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            if (this.adapter == null) {
                // Built once per holder with an empty list; later binds only swap its items.
                this.adapter = new PromotionPagerAdapter(activity.getSupportFragmentManager(), new ArrayList<>(),listener);
                pager.setAdapter(this.adapter);
                // Up to three pages on each side of the current one stay built.
                pager.setOffscreenPageLimit(3);
            }

            itemView.findViewById(R.id.iv_promotion_next).setOnClickListener(v -> showNext(v));
            itemView.findViewById(R.id.iv_promotion_previous).setOnClickListener(v -> showPrevious(v));

        }

        /**
         * Steps back one page with smooth scrolling; ViewPager clamps the index, so on the first
         * page nothing moves.
         */
        private void showPrevious(View v) {
            int current = pager.getCurrentItem();
            pager.setCurrentItem(current - 1, true);
        }

        /**
         * Steps forward one page; on the last page the clamped index leaves it in place.
         */
        private void showNext(View v) {
            int current = pager.getCurrentItem();
            pager.setCurrentItem(current + 1, true);
        }

        public void setItems(List<MediaItem> items) {
            adapter.setItems(items);
            boolean hasItem = ListUtils.isNotEmpty(items);
            // No slides hides the whole section item.
            setItemVisibility(hasItem ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Reports no match for any object, this one included.
        return false;
    }

}
