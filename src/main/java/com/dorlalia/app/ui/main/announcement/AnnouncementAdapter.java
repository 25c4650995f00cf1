/*
 * Shows a list of MediaItem thumbnails in a RecyclerView and reports taps on them.
 * onCreateViewHolder inflates item_home_announcement into an AnnouncementViewHolder whose image is
 * sized from the screen width. bindAnnouncement then sets the row's margins, loads the thumbnail
 * and attaches a click handler that passes the item to the OnArticleClickListener given at
 * construction. setItems swaps the backing list and redraws every row.
 */
package com.dorlalia.app.ui.main.announcement;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.AppConfig;

import com.dorlalia.app.R;
import com.dorlalia.app.model.MediaItem;
import com.dorlalia.app.ui.main.home.adapter.OnArticleClickListener;
import com.dorlalia.app.util2.ImageUtils;
import com.dorlalia.app.util2.ListUtils;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter {
    private List<MediaItem> items;
    private Context context;
    private OnArticleClickListener clickListener;


    public AnnouncementAdapter(Context context, List<MediaItem> items, OnArticleClickListener listener) {
        this.context = context;
        this.items = items;
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type, so a holder is reused only
        // for the same position, and the viewType that reaches onCreateViewHolder equals that
        // position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnnouncementViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAnnouncement((AnnouncementViewHolder) holder, position);

    }

    /**
     * Every item but the last gets a right margin of margin_with_view_small, so spacing falls only
     * between items; both branches set the margins explicitly so a reused holder never keeps the
     * other case's margin.
     */
    public void bindAnnouncement(AnnouncementViewHolder holder, int position) {
        if (position == getItemCount() - 1) {
            if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                        .setMargins(0, 0, 0, 0);
                // requestLayout is needed because changing the margin fields alone does not
                // trigger a new layout pass.
                holder.itemView.requestLayout();
            }
        } else {
            if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams())
                        .setMargins(0, 0, context.getResources().getDimensionPixelSize(R.dimen.margin_with_view_small), 0);
                holder.itemView.requestLayout();
            }
        }

        MediaItem item = items.get(position);

        ImageUtils.loadImage(context, item.thumbnail, holder.thumbnail);
        // The lambda captures the item bound here; onItemClick drops the tap when no listener was
        // supplied.
        holder.itemView.setOnClickListener(v -> this.onItemClick(item, v));
    }

    private void onItemClick(MediaItem item, View v) {
        if (clickListener != null) {
            clickListener.onClickItem(item);
        }
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);

            // The thumbnail is 75 percent of the screen width, truncated to int; a 1080 px wide
            // screen gives 810 px.
            thumbnail.getLayoutParams().width = (int) (AppConfig.companion.getScreenWidth() * 0.75);


        }
    }

    public AnnouncementViewHolder createAnnouncementViewHolder(ViewGroup parent, int viewType) {
        return new AnnouncementViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_announcement, parent, false));
    }
}
