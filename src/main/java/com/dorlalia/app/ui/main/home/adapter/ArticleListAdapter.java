/*
 * Shows a list of media items, picking a video or a standard row layout per item and passing taps
 * to an OnArticleClickListener. The list reference given to the constructor or to setArticles is
 * held as is, and setArticles redraws every row. The view type doubles as the layout id, so
 * createArticleHolder inflates exactly the layout that getItemViewType chose.
 */
package com.dorlalia.app.ui.main.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

/**
 * Article list
 */
public class ArticleListAdapter extends RecyclerView.Adapter<ArticleListAdapter.ArticleViewHolder> {

    private OnArticleClickListener listener;
    private List<MediaItem> articles;
    private Context context;

    public ArticleListAdapter(Context context, List<MediaItem> screenHome, OnArticleClickListener listener) {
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
        // The row count comes from ListUtils.size on the held list.
        return ListUtils.size(articles);
    }

    // The item's layout is the view type, so a holder is reused only for an item of its format.
    // The format must not be null; TYPE_VIDEO selects the video layout and anything else the
    // standard one.
    @Override
    public int getItemViewType(int position) {
        return articles.get(position).format.equals(MediaItem.TYPE_VIDEO) ? R.layout.item_article_video : R.layout.item_article_standard;
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createArticleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        bindArticleHolder(holder, position);
    }

    public void bindArticleHolder(final ArticleViewHolder holder, final int pos) {

        // The item is looked up by the holder's adapter position, and the click lambda keeps that
        // item, so a tap reports the item that was bound.
        final MediaItem item = articles.get(holder.getAdapterPosition());
        holder.bind(item);
        holder.itemView.setOnClickListener(v -> ArticleListAdapter.this.onItemClick(item, v));
    }

    public void setArticles(List<MediaItem> articles) {
        this.articles = articles;
        // The new list is kept as given.
        notifyDataSetChanged();
    }

    public ArticleViewHolder createArticleHolder(ViewGroup parent, int viewType) {
        // Since viewType is a layout id, comparing with the video layout is enough; any other
        // value gets the standard layout.
        if (viewType == R.layout.item_article_video) {
            return new ArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article_video, parent, false));
        } else {
            return new ArticleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_article_standard, parent, false));
        }
    }

    /**
     * Views are found once per holder; bind skips a thumbnail or title the inflated layout does
     * not have.
     */
    class ArticleViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleView;

        public ArticleViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.iv_article_thumbnail);
            titleView = (TextView) itemView.findViewById(R.id.tv_article_title);
        }

        public void bind(MediaItem item) {
            if (thumbnail != null) ImageUtils.loadImage(context, item.thumbnail, thumbnail);
            if (titleView != null) titleView.setText(item.title);
        }
    }
}
