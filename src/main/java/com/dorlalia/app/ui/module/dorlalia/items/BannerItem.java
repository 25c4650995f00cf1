/*
 * Shows one media article as a clickable banner image in a FlexibleAdapter list. createViewHolder
 * builds a BannerViewHolder, and bindViewHolder casts the holder back and loads the article's
 * thumbnail into it. Each bind installs a click handler that reports the article, the fixed tag
 * "article" and the holder's current adapter position. Equality combines the tag with the article
 * id, so banners for different articles count as different items.
 */
package com.dorlalia.app.ui.module.dorlalia.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.module.dorlalia.base.BaseSectionItem;
import com.dorlalia.app.ui.module.dorlalia.base.SectionViewHolder;
import com.dorlalia.app.util2.ImageUtils;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

public class BannerItem extends SectionItem {
    private BaseSectionItem.OnItemActionListener listener;
    private MediaItem article;

    public BannerItem(MediaItem article, BaseSectionItem.OnItemActionListener listener) {
        super("article");
        this.article = article;
        this.listener = listener;
    }

    /**
     * The position is read at click time rather than at bind time, so it follows later moves in
     * the adapter. With a null listener, clicks do nothing.
     */
    private void onBannerClick(BannerViewHolder holder, View v) {
        if (listener != null) {
            listener.onItemAction(article, tag, holder.getFlexibleAdapterPosition());
        }
    }


    @Override
    public int getLayoutRes() {
        return R.layout.banner_layout;
    }

    public BannerViewHolder createBannerViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new BannerViewHolder(view, adapter);
    }

    public void setArticle(MediaItem article) {
        this.article = article;
    }


    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindBannerViewHolder(adapter, (BannerViewHolder) holder, position, payloads);
    }

    public void bindBannerViewHolder(FlexibleAdapter<IFlexible> adapter, BannerViewHolder holder, int position, List<Object> payloads) {
        holder.bind(article);
        // Set again on every bind, replacing the previous handler, so a click reports this item's
        // current article.
        holder.itemView.setOnClickListener((v) -> this.onBannerClick(holder, v));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return createBannerViewHolder(view, adapter);
    }

    public class BannerViewHolder extends SectionViewHolder {
        ImageView image;

        public BannerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            image = itemView.findViewById(R.id.image_view);
        }

        public void bind(MediaItem article) {
            // A null article hides the content view instead of showing an empty image.
            if (article != null) {
                getContentView().setVisibility(View.VISIBLE);
                ImageUtils.loadImage(this.itemView.getContext(), article.thumbnail, image);
            } else {
                getContentView().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BannerItem) {
            BannerItem art = (BannerItem) o;
            // Example: tag "article" with article id "42" gives "article42", while a null article
            // gives just "article".
            String id = (art.article == null) ? art.tag : art.tag.concat(art.article.id);
            String thisId = (article == null) ? tag : tag.concat(article.id);
            return id.equals(thisId);
        }
        return false;
    }
}
