/*
 * Shows a home-feed section of announcement slides in a horizontal list, under a header that opens
 * the full announcement article list. The flexible adapter asks the section for its layout, has it
 * create the inner holder, then binds it. Binding passes the group's slides to the holder, whose
 * list adapter takes them, and the whole item is hidden when there are none. The holder is an
 * inner class and builds its adapter with the enclosing section's listener.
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
import com.dorlalia.app.ui.main.announcement.AnnouncementAdapter;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class AnnouncementSection extends BaseSectionItem<AnnouncementSection.AnnouncementViewHolder, IHeader> {

    AppCompatActivity activity;

    ArticleGroup item;

    OnArticleClickListener listener;

    public AnnouncementSection(AppCompatActivity activity, ArticleGroup item, OnArticleClickListener listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Opens the list of all announcements, titled from a string resource and limited to the
     * group's article type id.
     */
    private void openAnnouncement(View v) {
        ArticleNavigator.openArticleList(activity, activity.getResources().getString(R.string.all_article_announcement), item.articleTypeId);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_home_announcement;
    }

    @Override
    public AnnouncementSection.AnnouncementViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new AnnouncementViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, AnnouncementViewHolder holder, int position, List<Object> payloads) {
        // When the group is null the holder receives null in place of a slide list.
        List<MediaItem> st = item == null ? null : item.slides;
        holder.setItems(st);
        // Set again on every bind so the header opens this section's list even when the holder is
        // reused.
        holder.headerLayout.setOnClickAction(v -> openAnnouncement(v));
    }

    public class AnnouncementViewHolder extends SectionViewHolder {

        SectionHeaderLayout headerLayout = (SectionHeaderLayout) itemView.findViewById(R.id.header_layout);

        RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.rc_notification);

        AnnouncementAdapter adapter;

        public AnnouncementViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Starts empty and is filled by setItems on bind; the listener comes from the section
            // that created this holder.
            this.adapter = new AnnouncementAdapter(view.getContext(), new ArrayList<>(),listener);
            recyclerView.setAdapter(this.adapter);
        }

        public void setItems(List<MediaItem> items) {
            adapter.setItems(items);
            // With no slides the whole section item is hidden rather than left as an empty strip.
            boolean hasItem = ListUtils.isNotEmpty(items);
            setItemVisibility(hasItem ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Reports no match for any object, this one included.
        return false;
    }

}
