/*
 * Shows media items as slides, each with a thumbnail and its own nested list of tags, and passes
 * taps to an OnArticleClickListener. Each slide holder owns a TagAdapter that starts empty and is
 * refilled on every bind. The slide list is held by reference, and setArticles redraws every
 * slide.
 */
package com.dorlalia.app.ui.main.home.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Article slides, each with its tags
 */
public class ArticleSlideAdapter extends RecyclerView.Adapter<ArticleSlideAdapter.SlideViewHolder> {
    private OnArticleClickListener listener;
    private List<MediaItem> articles;
    private Context context;

    public ArticleSlideAdapter(Context context, List<MediaItem> screenHome, OnArticleClickListener listener) {
        this.context = context;
        this.articles = screenHome;
        this.listener = listener;
    }

    private void onItemClick(MediaItem item, View v) {
        // With a null listener, taps are ignored.
        if (listener != null) listener.onClickItem(item);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(articles);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder and its nested tag list are only reused
        // for the same position.
        return position;
    }

    @Override
    public SlideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSlideHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SlideViewHolder holder, int position) {
        bindSlideHolder(holder, position);
    }

    public void bindSlideHolder(final SlideViewHolder holder, final int pos) {

        // The last slide has no trailing margin
        if (pos == getItemCount() - 1) {
            // The margin is written in both branches so a reused holder never keeps an older
            // value; with three slides, positions 0 and 1 get the small end margin and position 2
            // gets 0. Layouts without margin params are left alone, and requestLayout applies the
            // change.
            if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0,
                        0, 0, 0);
                holder.itemView.requestLayout();
            }
        } else {
            if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).setMargins(0,
                        0, context.getResources().getDimensionPixelSize(R.dimen.margin_with_view_small), 0);
                holder.itemView.requestLayout();
            }
        }

        // Unlike the margin check, the item is looked up by the bind position pos.
        final MediaItem item = articles.get(pos);
        ImageUtils.loadImage(context, item.thumbnail, holder.thumbnail);
        // The slide's tags replace whatever the nested list showed before.
        holder.setTags(item.tags);

        holder.itemView.setOnClickListener(v -> ArticleSlideAdapter.this.onItemClick(item, v));
    }

    public void setArticles(List<MediaItem> articles) {
        this.articles = articles;
        // The new list is kept as given.
        notifyDataSetChanged();
    }

    public SlideViewHolder createSlideHolder(ViewGroup parent, int viewType) {
        return new SlideViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_article_slide,
                parent, false));
    }

    /**
     * Each holder builds its own tag RecyclerView and adapter once, in the constructor.
     */
    class SlideViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TagAdapter tagAdapter;

        public SlideViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_article_thumbnail);
            RecyclerView rvTags = (RecyclerView) itemView.findViewById(R.id.rc_tag);
            LinearLayoutManager tagLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            // Stacking from the end fills the vertical tag list from its bottom edge when there
            // are too few tags to fill it.
            tagLayoutManager.setStackFromEnd(true);
            rvTags.setLayoutManager(tagLayoutManager);
            // Starts empty; setTags supplies the real tags on each bind.
            tagAdapter = new TagAdapter(context, new ArrayList<>());
            rvTags.setAdapter(tagAdapter);
        }

        public void setTags(List<String> tags) {
            tagAdapter.setTags(tags);
        }
    }
}
