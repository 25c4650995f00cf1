/*
 * Shows a home-feed section with a vertical list of articles and a horizontal strip of article
 * slides, both fed from one article group, under a header that opens the full blog list. The
 * flexible adapter gets the layout from the section, has it create the inner holder, then binds
 * it. The holder builds both adapters once, from the enclosing section's activity and listener.
 * Each bind pushes the group's articles and slides into them and decides which parts are visible.
 */
package com.dorlalia.app.ui.main.home2;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlalia.app.R;
import com.dorlalia.app.helper.ArticleNavigator;
import com.dorlalia.app.model.HomeFeed.ArticleGroup;
import com.dorlalia.app.ui.custom.SectionHeaderLayout;
import com.dorlalia.app.ui.main.home.adapter.ArticleListAdapter;
import com.dorlalia.app.ui.main.home.adapter.ArticleSlideAdapter;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

public class ArticleSection extends BaseSectionItem<ArticleSection.ArticleViewHolder, IHeader> {

    AppCompatActivity activity;

    ArticleGroup item;

    OnArticleClickListener listener;

    public ArticleSection(AppCompatActivity activity, ArticleGroup item, OnArticleClickListener listener) {
        this.activity = activity;
        this.item = item;
        this.listener = listener;
    }

    /**
     * Title comes from the blog string resource; the group's article type id selects which
     * articles the opened list shows.
     */
    private void openArticle(View v) {
        ArticleNavigator.openArticleList(activity, activity.getResources().getString(R.string.all_article_blog), item.articleTypeId);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.section_home_article;
    }

    @Override
    public ArticleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ArticleViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ArticleViewHolder holder, int position, List<Object> payloads) {
        holder.setItem(item);
        // Reset on each bind so a reused holder's header opens this section's list.
        holder.headerLayout.setOnClickAction(v -> openArticle(v));
    }

    public class ArticleViewHolder extends SectionViewHolder {

        SectionHeaderLayout headerLayout = (SectionHeaderLayout) itemView.findViewById(R.id.header_layout);

        RecyclerView listView = (RecyclerView) itemView.findViewById(R.id.rc_list);

        RecyclerView slideView = (RecyclerView) itemView.findViewById(R.id.rc_slide);

        ArticleListAdapter listAdapter;

        ArticleSlideAdapter slideAdapter;

        public ArticleViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            super(view, adapter);
            listView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            slideView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Both adapters start with no data until setItem supplies it, and use the enclosing
            // section's activity and listener.
            listAdapter = new ArticleListAdapter(activity, null, listener);
            slideAdapter = new ArticleSlideAdapter(activity, null, listener);
            listView.setAdapter(listAdapter);
            slideView.setAdapter(slideAdapter);
        }

        /**
         * Expects a non-null group, since its lists are read directly.
         */
        public void setItem(ArticleGroup group) {
            listAdapter.setArticles(group.articles);
            slideAdapter.setArticles(group.slides);

            // Three outcomes: both lists empty hides every child; otherwise children show and each
            // list shows only if it has entries, e.g. articles but no slides shows the vertical
            // list and hides the strip.
            if (ListUtils.isEmpty(group.articles) && ListUtils.isEmpty(group.slides)) {
                setChildrenVisibility(View.GONE);
            } else {
                setChildrenVisibility(View.VISIBLE);
                listView.setVisibility(ListUtils.isNotEmpty(group.articles) ? View.VISIBLE : View.GONE);
                slideView.setVisibility(ListUtils.isNotEmpty(group.slides) ? View.VISIBLE : View.GONE);
            }

        }

    }

    @Override
    public boolean equals(Object o) {
        // Reports no match for any object, this one included.
        return false;
    }

}
