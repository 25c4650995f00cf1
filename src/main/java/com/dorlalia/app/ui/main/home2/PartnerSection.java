/*
 * Shows a home-feed section of partner slides in a horizontal list, under a header that opens the
 * full partner article list. The flexible adapter asks the section for its layout, has it create
 * the inner holder, then binds it. Binding passes the group's slides to the holder's list adapter
 * and hides the item when there are none. The holder is an inner class and builds that adapter
 * from the enclosing section's activity and listener.
 */
package com.dorlalia.app.ui.main.home2;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ArticleNavigator;
import com.dorlalia.app.model.HomeFeed.ArticleGroup;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.custom.SectionHeaderLayout;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;
import com.dorlalia.app.ui.main.a.partner.PartnerAdapter;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class PartnerSection extends BaseSectionItem<PartnerSection.PartnerViewHolder, IHeader> {

    AppCompatActivity activity;

    ArticleGroup item;

    OnArticleClickListener listener;

    public PartnerSection(AppCompatActivity activity, ArticleGroup item, OnArticleClickListener listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * The list is titled from the partner string resource and limited to the group's article type
     * id.
     */
    private void openPartner(View v) {
        ArticleNavigator.openArticleList(activity, activity.getResources().getString(R.string.all_article_partner), item.articleTypeId);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_home_partner;
    }

    @Override
    public PartnerViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new PartnerViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, PartnerViewHolder holder, int position, List<Object> payloads) {
        // When the group is null the holder gets null in place of slides.
        List<MediaItem> st = item == null ? null : item.slides;
        holder.setItems(st);
        // Set again on each bind so a reused holder opens this section's list.
        holder.headerLayout.setOnClickAction(v -> openPartner(v));
    }

    public class PartnerViewHolder extends SectionViewHolder {

        SectionHeaderLayout headerLayout = (SectionHeaderLayout) itemView.findViewById(R.id.header_layout);

        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.rc_partner);

        PartnerAdapter adapter;

        public PartnerViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Starts empty; setItems fills it on bind.
            this.adapter = new PartnerAdapter(activity, new ArrayList<>(),listener);
            recyclerView.setAdapter(this.adapter);
        }

        public void setItems(List<MediaItem> items) {
            adapter.setItems(items);
            boolean hasItem = ListUtils.isNotEmpty(items);
            // No slides means the whole item is hidden.
            setItemVisibility(hasItem ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Reports no match for any object, this one included.
        return false;
    }

}
